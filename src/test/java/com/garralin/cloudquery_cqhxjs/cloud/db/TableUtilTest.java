/*
 * Checks TableUtil.importCloudDatas, which copies one named table from a source SQLite database
 * into a target one. Each test builds both databases as files in a temporary folder and creates
 * the table in each, sometimes with different columns. It then imports with an error buffer and
 * reads the target back to check the rows and values that arrived.
 */
package com.garralin.cloudquery_cqhxjs.cloud.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A downloaded result package imported into cloud.db, as CloudDbManager.importCloudFromDownload does it table by table. */
@RunWith(RobolectricTestRunner.class)
public class TableUtilTest {
    /**
     * Gives each test its own empty directory, so cloud.db is created fresh every time and removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A newer package whose table has a NOT NULL column the stored table lacks: the column is added and the rows go in. */
    @Test
    public void notNullColumnNewToTheStoredTableIsAddedAndImported() throws Exception {
        SQLiteDatabase target = SQLiteDatabase.openOrCreateDatabase(new File(dir.getRoot(), "cloud.db"), null);
        target.execSQL("create table Extra_Analyze (id TEXT, dlmc TEXT)");
        target.execSQL("insert into Extra_Analyze values ('c1', '水田')"); // an earlier query's result
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(new File(dir.getRoot(), "c2.db"), null);
        source.execSQL("create table Extra_Analyze (id TEXT, dlmc TEXT, bz TEXT NOT NULL)");
        source.execSQL("insert into Extra_Analyze values ('x', '旱地', '新增')");
        // Collects the import's error text; it becomes the assertion message if importCloudDatas
        // returns false.
        StringBuffer err = new StringBuffer();

        assertTrue(err.toString(), TableUtil.importCloudDatas(source, target, "Extra_Analyze", err));

        // Ordering by id puts the earlier row c1 first, so moveToLast reads the imported row. It
        // is expected under id c2, the source file's name without .db, not the x the source held.
        try (Cursor c = target.rawQuery("select id, dlmc, bz from Extra_Analyze order by id", null)) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("c2|旱地|新增", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        source.close();
        target.close();
    }

    /** An INTEGER column holding a millisecond time comes over whole. */
    @Test
    public void integerBeyondThirtyTwoBitsIsImportedWhole() throws Exception {
        SQLiteDatabase target = SQLiteDatabase.openOrCreateDatabase(new File(dir.getRoot(), "cloud.db"), null);
        target.execSQL("create table Extra_Analyze (id TEXT, sj INTEGER)");
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(new File(dir.getRoot(), "c3.db"), null);
        source.execSQL("create table Extra_Analyze (id TEXT, sj INTEGER)");
        // 1700000000123 is above Integer.MAX_VALUE (2147483647), so reading or binding it as an
        // int would corrupt it; getLong must return it unchanged.
        source.execSQL("insert into Extra_Analyze values ('x', 1700000000123)");
        StringBuffer err = new StringBuffer();

        assertTrue(err.toString(), TableUtil.importCloudDatas(source, target, "Extra_Analyze", err));

        try (Cursor c = target.rawQuery("select sj from Extra_Analyze", null)) {
            c.moveToFirst();
            assertEquals(1700000000123L, c.getLong(0));
        }
        source.close();
        target.close();
    }
}
