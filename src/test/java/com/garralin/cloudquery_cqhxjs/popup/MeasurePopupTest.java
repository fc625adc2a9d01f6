/*
 * Robolectric tests of MeasurePopup that store a one-row tb_zjd table in a temporary SQLite file
 * and bind the popup to it through ConfigTaskDataManager. Each test then types into the form,
 * presses its save control and reads the stored JSON back. openForm runs before each test: it
 * writes the database and the task fields and installs a callback that counts saves and records
 * the photo path the viewer is asked to open. Helpers lay the form out so its RecyclerView rows
 * exist, collect EditTexts recursively and parse a column back into KZInfoBean.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The homestead measuring form (宅基地勘丈, MeasurePopup as ConfigZjdWy3Fragment opens it): what the
 * surveyor enters is saved as the parcel's f_zdkzxx / f_fwkzxx JSON in the task's SQLite file.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurePopupTest {
    /**
     * TemporaryFolder gives each test a new directory, so each test starts from a database holding
     * one row with nothing saved in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String db;
    private MeasurePopup popup;
    private View form;
    /**
     * Raised by onSave; a single press of the save control is expected to leave it at 1.
     */
    private int saves;
    private String opened; // the photo the viewer was asked to open

    private static TaskField field(String name) {
        TaskField f = new TaskField();
        f.f_fieldname = name;
        f.f_fieldtype = "text";
        return f;
    }

    @Before
    public void openForm() throws Exception {
        // The table's columns are the same five names as the task fields built below, and only
        // f_id is filled, so both JSON columns start empty.
        db = new File(tmp.getRoot(), "zjd.db").getPath();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE tb_zjd (f_id TEXT, f_qlrqm TEXT, f_dcrqm TEXT, f_zdkzxx TEXT, f_fwkzxx TEXT)");
        d.execSQL("INSERT INTO tb_zjd (f_id) VALUES ('zjd-1')");
        d.close();
        List<TaskField> fields = new ArrayList<>();
        for (String n : new String[]{"f_id", "f_qlrqm", "f_dcrqm", "f_zdkzxx", "f_fwkzxx"}) {
            fields.add(field(n));
        }
        // Index 0 is the f_id field; giving it zjd-1 matches the row inserted above, which is also
        // the row stored() reads back.
        fields.get(0).setValue("zjd-1");
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(fields);

        // setup() drives the activity through create, start and resume, so the popup gets a live
        // activity and a content root to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        popup = new MeasurePopup(activity, root);
        popup.bindData(tuban, false, true, new ConfigTaskDataManager(activity, db, "tb_zjd"));
        popup.setCallback(new MeasurePopup.MeasureCallback() {
            @Override
            public void onSelectScan(int position) {
            }

            @Override
            public void onShowImgs(List<com.garralin.cloudquery_cqhxjs.gallery.bean.Media> datas, int position, int type,
                                   boolean isOnlinePreview) {
                // Keeps the local path of the item at the tapped position, so a test can compare
                // it with the photo it expected to open.
                opened = datas.get(position).getLocalPath();
            }

            @Override
            public void onSave() {
                saves++;
            }
        });
        form = popup.getContentView();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView children exist only after a measure and layout pass; the width is fixed at 1080
     * and the height may grow to 20000, so every row can be laid out.
     */
    private void layout() {
        form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        form.layout(0, 0, 1080, form.getMeasuredHeight());
        // Runs work posted to the main looper, such as adapter updates queued by typing, before
        // the test looks for rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first in child order, so EditTexts come out in the order their rows are
     * shown.
     */
    private static List<EditText> editsIn(ViewGroup g, List<EditText> out) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof EditText) {
                out.add((EditText) c);
            } else if (c instanceof ViewGroup) {
                editsIn((ViewGroup) c, out);
            }
        }
        return out;
    }

    /**
     * Opens the file read-only, requires the zjd-1 row to exist, and parses the column's text with
     * fastjson into KZInfoBean.
     */
    private KZInfoBean stored(String column) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT " + column + " FROM tb_zjd WHERE f_id = ?", new String[]{"zjd-1"})) {
            assertTrue(c.moveToFirst());
            return JSON.parseObject(c.getString(0), KZInfoBean.class);
        } finally {
            d.close();
        }
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void theLandAndHouseMeasurementsAreSavedToTheParcel() {
        type(R.id.mjEt, "152.5");
        type(R.id.gsEt, "4");
        // A point count of 4 makes the unit label name the range of points, T1 to T4.
        assertEquals("(T1-T4)", text(R.id.dwTv));
        layout();
        // After layout, each boundary side's row holds one EditText, so 4 points give 4 length
        // boxes.
        List<EditText> sides = editsIn((RecyclerView) form.findViewById(R.id.reycler), new ArrayList<EditText>());
        assertEquals("one length a boundary side", 4, sides.size());
        String[] lengths = {"12.5", "12.2", "12.48", "12.3"};
        for (int i = 0; i < 4; i++) {
            sides.get(i).setText(lengths[i]);
        }
        type(R.id.zdszdEt, "张三宅");
        type(R.id.mjEt1, "96");
        type(R.id.gsEt1, "3");
        type(R.id.et_cs, "2");

        form.findViewById(R.id.title_right_tv).performClick();
        assertEquals(1, saves);

        KZInfoBean land = stored("f_zdkzxx");
        assertEquals("152.5", land.getMj());
        assertEquals("4", land.getGs());
        assertEquals("张三宅", land.getZdszd());
        assertEquals(4, land.getBeen().size());
        // Side names join consecutive points, and the last side closes the loop: with 4 points,
        // side 4 is T4T1.
        assertEquals("T1T2(米):", land.getBeen().get(0).getName());
        assertEquals(12.5, land.getBeen().get(0).getLength(), 1e-9);
        assertEquals("T4T1(米):", land.getBeen().get(3).getName());
        assertEquals(12.3, land.getBeen().get(3).getLength(), 1e-9);

        KZInfoBean house = stored("f_fwkzxx");
        assertEquals("96", house.getMj());
        assertEquals("3", house.getGs());
        assertEquals("2", house.getCs());
    }

    /** Ten boundary points: the sides are saved in their order, T10T1 last (not beside T1T2). */
    @Test
    public void tenBoundarySidesAreSavedInTheirOrder() {
        type(R.id.gsEt, "10");
        layout();
        List<EditText> sides = editsIn((RecyclerView) form.findViewById(R.id.reycler), new ArrayList<EditText>());
        assertEquals(10, sides.size());
        for (int i = 0; i < 10; i++) {
            sides.get(i).setText(String.valueOf(11 + i));
        }
        form.findViewById(R.id.title_right_tv).performClick();

        List<com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean> been = stored("f_zdkzxx").getBeen();
        for (int i = 0; i < 10; i++) {
            // The expected name wraps to T1 after the last point; for i = 9, i + 2 is 11, which is
            // over 10, so the name is T10T1(米):.
            assertEquals("T" + (i + 1) + "T" + (i + 2 > 10 ? 1 : i + 2) + "(米):", been.get(i).getName());
            assertEquals(11 + i, been.get(i).getLength(), 1e-9);
        }
    }

    /** The second of two land sketch photos, tapped, is the one the viewer opens. */
    @Test
    public void aTappedSketchPhotoIsTheOneOpened() {
        List<com.garralin.cloudquery_cqhxjs.gallery.bean.Media> photos = new ArrayList<>();
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
            photo.setLocalPath(new File(tmp.getRoot(), name).getPath());
            photos.add(photo);
        }
        // Position 0 is the land sketch slot; the form is given two photos there.
        popup.setScanImages(0, photos); // as the parcel's form gives it the photos chosen
        layout();

        View second = ((RecyclerView) form.findViewById(R.id.scanRecycler)).getChildAt(1);
        // A zero-size row would mean the photo was never laid out, so its click would show nothing
        // a user could tap.
        assertTrue("the photo is seen", second.getWidth() > 0 && second.getHeight() > 0);
        second.performClick();

        assertEquals(photos.get(1).getLocalPath(), opened);
    }

    @Test
    public void areasKeepTwoDecimalsAndFewerThanThreeBoundaryPointsAreRefused() {
        type(R.id.mjEt, "152.567");
        // The area keeps two decimals by cutting the rest: 152.567 becomes 152.56, not the rounded
        // 152.57.
        assertEquals("152.56", text(R.id.mjEt));
        type(R.id.mjEt, "05");
        // A leading zero is not kept: typing "05" leaves only "0".
        assertEquals("0", text(R.id.mjEt));

        EditText count = form.findViewById(R.id.gsEt);
        count.requestFocus();
        count.setText("2");
        count.clearFocus();
        // The focus listener is also called directly with hasFocus false, so the point-count check
        // made on leaving the box runs. It clears the count of 2, resets the unit to (个) and shows
        // the minimum-of-3 toast.
        count.getOnFocusChangeListener().onFocusChange(count, false);
        assertEquals("", count.getText().toString());
        assertEquals("(个)", text(R.id.dwTv));
        assertEquals("界址点个数不能小于3", ShadowToast.getTextOfLatestToast());
    }
}
