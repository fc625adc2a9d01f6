/*
 * Checks the document repository end to end for the seeded demo user. It first waits for the
 * server's manual to be listed, then downloads it through the row's icon and the confirm dialog.
 * It expects 查看 to open FileDisplayActivity with the file's path. Finally it drops the network and
 * expects a fresh RepositoryActivity to list the same document again. The first screen is made
 * visible so isShown checks on its rows can pass.
 */
package com.garralin.cloudquery_cqhxjs.repository;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Document repository: the server's documents are listed, downloaded, and kept in user.db for offline use. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    /**
     * A fixed screen size and density give the list rows real sizes when laid out.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theServersDocumentsAreListedDownloadedAndKeptOffline() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        RootTestUtil.openUserData(app, "1001");
        RepositoryActivity online = Robolectric.buildActivity(RepositoryActivity.class).setup().visible().get();
        View screen = online.getWindow().getDecorView();
        assertTrue("no documents listed", idleUntil(() -> RootTestUtil.findText(screen, "外业调查操作手册") != null, 60000));

        // the user downloads it into the documents folder, by the row's 下载
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(online.findViewById(R.id.item_repository_download_iv), R.drawable.media_download_icon);
        online.findViewById(R.id.item_repository_download_iv).performClick();
        // The latest dialog is the download confirmation; its right button starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_right).performClick();
        File pdf = new File(PubDef.REPOSITORY_PATH, "manual.pdf");
        // 查看 shown in the row marks a finished download; the wait is 15000 ms.
        boolean done = idleUntil(() -> RootTestUtil.findText(screen, "查看") != null && RootTestUtil.findText(screen, "查看").isShown(), 15000);
        // On failure the message gives the file's length and what the documents folder holds.
        assertTrue("not downloaded: " + pdf + " " + pdf.length() + " " + java.util.Arrays.toString(pdf.getParentFile().list()), done);

        // 查看 opens it in the document viewer (TbsReaderView)
        RootTestUtil.clickText(screen, "查看");
        Intent view = shadowOf(online).getNextStartedActivity();
        assertEquals(pdf.getPath(), view.getStringExtra("path"));
        FileDisplayActivity shown = Robolectric.buildActivity(FileDisplayActivity.class, view).setup().get();
        assertFalse(shown.isFinishing());

        // later, without network, the list comes from user.db
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RepositoryActivity offline = Robolectric.buildActivity(RepositoryActivity.class).setup().get();
        View offlineScreen = offline.getWindow().getDecorView();
        assertTrue("not kept offline", idleUntil(() -> RootTestUtil.findText(offlineScreen, "外业调查操作手册") != null, 60000));
    }
}
