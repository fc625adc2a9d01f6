package com.garralin.cloudquery_cqhxjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 快拍类型 (from a snap's or a task's 类型): a type and its sub-types are rows with their word, the chosen one marked. */
@RunWith(RobolectricTestRunner.class)
public class SnapTypeActivityTest {

    private static int colour(View v) {
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    @Test
    public void subTypeRowShowsItsWordMarkedWhenChosenAndATapAnswersIt() {
        SnapTypeActivity a = Robolectric.buildActivity(SnapTypeActivity.class, new Intent().putExtra("type", "耕地保护").putExtra("request_code", 1)).setup().visible().get();
        View type = DailyTaskTestUtil.row(a.findViewById(R.id.type_recycler), R.id.name_tv, "日常巡查（国土所）");
        assertSame("the type's word is in its tapped row", type.findViewById(R.id.item_layout), type.findViewById(R.id.name_tv).getParent());
        RecyclerView subTypes = type.findViewById(R.id.son_recycler);
        View chosen = DailyTaskTestUtil.row(subTypes, R.id.son_name_tv, "耕地保护").findViewById(R.id.son_item_layout);
        View other = DailyTaskTestUtil.row(subTypes, R.id.son_name_tv, "批后监管").findViewById(R.id.son_item_layout);
        assertSame(other, other.findViewById(R.id.son_name_tv).getParent());
        assertTrue(chosen.isSelected() && chosen.getHeight() > 0);
        assertNotEquals("the chosen one looks chosen", colour(other), colour(chosen));

        other.performClick();
        assertEquals("批后监管", shadowOf(a).getResultIntent().getStringExtra("typeName"));
    }
}
