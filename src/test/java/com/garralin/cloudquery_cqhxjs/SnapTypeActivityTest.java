/*
 * Robolectric tests of SnapTypeActivity, which receives the current type in the "type" extra and
 * returns the chosen one in the result's "typeName" extra. A type that appears as a listed word is
 * shown selected, with a background that differs from another row's, and tapping another word
 * returns that word. A type typed under 其他 appears in the qt_type_edt box instead, and tapping the
 * title's 完成 returns the box's current text.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 快拍类型 (a snap's 类型): the snap's type is marked, and a finger on another type's word chooses it. */
@RunWith(RobolectricTestRunner.class)
public class SnapTypeActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void theCurrentTypeIsMarkedAndATapOnAWordChoosesIt() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SnapTypeActivity.class).putExtra("type", "耕地保护");
        SnapTypeActivity a = Robolectric.buildActivity(SnapTypeActivity.class, open).setup().visible().get();
        // Runs work that setup posted to the main looper, so the rows and their texts exist before
        // findText searches the window.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = a.getWindow().getDecorView();
        // The selected state and background sit on the word's parent row, not on the TextView that
        // findText returns.
        View current = (View) findText(screen, "耕地保护").getParent();
        assertTrue(current.isSelected());
        // Comparing against another row's colour proves the chosen row is drawn differently
        // without tying the test to specific colour values.
        assertNotEquals(colour(current), colour((View) findText(screen, "批后监管").getParent()));

        tap(findText(screen, "检查督导"));
        assertEquals("检查督导", shadowOf(a).getResultIntent().getStringExtra("typeName"));
    }

    /** A snap whose type was typed under 其他: the screen shows that word, the user edits it and taps 完成. */
    @Test
    public void aTypedTypeIsShownUnderOtherAndItsEditIsReturned() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SnapTypeActivity.class).putExtra("type", "路灯巡查");
        SnapTypeActivity a = Robolectric.buildActivity(SnapTypeActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText other = a.findViewById(R.id.qt_type_edt);
        // isShown can be true for a view laid out at zero size, so width and height are checked as
        // well.
        assertTrue(other.isShown() && other.getWidth() > 0 && other.getHeight() > 0);
        assertEquals("路灯巡查", other.getText().toString());

        // The returned value must come from the box's text at the moment of the tap, not from the
        // "type" extra the screen was opened with.
        other.setText("路灯维修");
        android.widget.TextView done = a.findViewById(R.id.title_right_tv);
        assertEquals("完成", done.getText().toString());
        assertTrue(done.getWidth() > 0 && done.getHeight() > 0);
        tap(done);
        assertEquals("路灯维修", shadowOf(a).getResultIntent().getStringExtra("typeName"));
    }

    /**
     * getCurrent resolves a state-list background to the drawable for the row's present state; the
     * cast throws ClassCastException if that is not a plain ColorDrawable.
     */
    private static int colour(View row) {
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
    }
}
