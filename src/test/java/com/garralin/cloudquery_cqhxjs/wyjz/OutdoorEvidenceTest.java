/*
 * Robolectric tests of outdoor evidence work: the evidence photo is refused without a certificate,
 * and the check-code verifier rejects a value it cannot verify. The loading screen lists only
 * tasks holding the user's missions, and loaded parcels keep their area and centre, under a
 * comma-decimal locale too. The submit page shows its empty text and toggles a mission's check.
 * Export writes the Excel sheet plus the photo files. Each test logs in as demo, seeds the shared
 * MissionDbManager with uniquely coded tasks or missions, drives a screen and polls asynchronous
 * work with waitFor for up to 60000 ms.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.image.CheckCodes;
import com.garralin.cloudquery_cqhxjs.util.AssetUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.DataLoadActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.TaskSubmitActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Task;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Outdoor evidence (jobs 23, 24 and 26): the task list of the mission loading screen, photos refused while
 * the app holds no valid certificate, and a task's checked missions exported to the Excel record sheet
 * with their decrypted photos.
 */
@RunWith(RobolectricTestRunner.class)
public class OutdoorEvidenceTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void evidencePhotoIsRefusedWithoutTheCertificate() throws Exception {
        login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MissionDetailMgr detail = main.pageManager.getMissionDetail();
        // launchTakePic is private, so it is reached by reflection with its exact parameter types;
        // if that signature changes, getDeclaredMethod throws NoSuchMethodException and the test
        // fails.
        Method takePhoto = MissionDetailMgr.class.getDeclaredMethod("launchTakePic", java.util.List.class, int.class, int.class, int.class);
        takePhoto.setAccessible(true);
        // Draining this intent means the assertNull below sees only an activity that launchTakePic
        // itself might start.
        shadowOf(main).getNextStartedActivity(); // what the map screen itself started
        takePhoto.invoke(detail, new ArrayList<MissionMedia>(), 1, 1, 0); // the "+" of the far-view photos
        // The refusal shows both ways: the 未获取到证书！ toast, and no activity started for the camera.
        assertEquals("未获取到证书！", ShadowToast.getTextOfLatestToast());
        assertNull("the camera is not opened", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aCertificateThatDoesNotDecryptGivesNoKey() {
        // Guards the premise that no certificate asset is packaged, so the verifier is exercised
        // on a made-up value only.
        assertEquals("no certificate is shipped", "", AssetUtil.readAssetsCert(org.robolectric.RuntimeEnvironment.getApplication()));
        StringBuffer key = new StringBuffer();
        StringBuffer err = new StringBuffer();
        String forged = java.util.Base64.getEncoder().encodeToString(new byte[128]);
        // A Base64 string of a fixed 128-byte array, not a real check code, must be rejected:
        // false is returned, key stays empty and a reason is written to err.
        assertFalse(CheckCodes.verifyCheckCode(forged, key, err));
        assertEquals("", key.toString());
        assertTrue(err.length() > 0);
    }

    @Test
    public void missionListOffersTheTasksHoldingMyMissions() throws Exception {
        SurveyApp app = login("demo");
        // Both codes are made unique with nanoTime, and only mine receives a mission below.
        String mine = "RW" + System.nanoTime();
        String other = "QT" + System.nanoTime();
        StringBuffer err = new StringBuffer();
        MissionDbManager db = MissionDbManager.getInstance(app);
        for (String code : new String[] {mine, other}) {
            Task task = new Task();
            task.setCode(code);
            task.setName("任务 " + code);
            assertTrue(err.toString(), db.saveTask(task, err));
        }
        Mission m = new Mission();
        m.id = UUID.randomUUID().toString();
        m.taskCode = mine;
        m.tbbh = "7";
        m.state = 1;
        assertTrue(err.toString(), db.saveMissionBasicInfo(m, err));

        DataLoadActivity screen = Robolectric.buildActivity(DataLoadActivity.class).setup().get();
        final ListView tasks = screen.findViewById(R.id.activity_dataload_lv);
        // The adapter is only set once loading finishes, so its presence marks the list as ready.
        waitFor("the task list", () -> tasks.getAdapter() != null, 60000);
        List<String> codes = new ArrayList<>();
        // Collects every listed code so that a failing assertion prints the whole list.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            codes.add(((Task) tasks.getAdapter().getItem(i)).getCode());
        }
        assertTrue(codes.toString(), codes.contains(mine));
        // A saved task with none of the user's missions must not be offered.
        assertFalse(codes.toString(), codes.contains(other));
    }

    /** Loading a task's missions (数据加载, the task's row, 加载) keeps each parcel's area in 亩 and its centre. */
    @Test
    public void loadedMissionsCarryTheirAreaAndCentre() throws Exception {
        SurveyApp app = login("demo");
        StringBuffer err = new StringBuffer();
        Task task = new Task();
        task.setCode("9001"); // demo's parcels 8004 and 8005 are in business 9001
        task.setName("耕地保护核查");
        assertTrue(err.toString(), MissionDbManager.getInstance(app).saveTask(task, err));
        DataLoadActivity screen = Robolectric.buildActivity(DataLoadActivity.class).setup().visible().get();
        final ListView tasks = screen.findViewById(R.id.activity_dataload_lv);
        // Unlike the previous test, this waits for at least one row, since row 9001 is searched
        // next.
        waitFor("the task list", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0, 60000);
        int row = -1;
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            // Keeps the last index whose code is 9001; row stays -1 if none is listed.
            row = "9001".equals(((Task) tasks.getAdapter().getItem(i)).getCode()) ? i : row;
        }
        assertTrue(row >= 0);
        // Clicking the row opens a dialog whose mission-state control is pressed once it is shown
        // and enabled.
        tasks.performItemClick(tasks.getAdapter().getView(row, null, tasks), row, row);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        final View load = dialog.findViewById(R.id.dlg_dataload_mission_state);
        waitFor("加载 offered", () -> load.isShown() && load.isEnabled(), 60000);
        tap(load);
        // Loading is done when the same control's text turns to 完成.
        waitFor("the missions loaded (完成)", () -> "完成".equals(((android.widget.TextView) load).getText().toString()), 60000);

        Mission m = new Mission();
        // Reads parcel 8004 back from the database; the area and the centre are computed values,
        // so they are checked within ranges.
        assertTrue(err.toString(), MissionDbManager.getInstance(app).loadMissionDetail("8004", m, err));
        // 8004 is 0.003 by 0.002 degrees at 29.586 N: about 64,000 m2, 96 亩
        assertTrue("area " + m.tbmj, m.tbmj > 90 && m.tbmj < 100);
        // Centre longitude and latitude must each match within 0.0005 degrees.
        assertEquals(106.4065, m.center.dLon, 0.0005);
        assertEquals(29.586, m.center.dLat, 0.0005);
    }

    /** The same load on a device whose locale writes decimals with a comma: the parcels are kept, with their area. */
    @Test
    @Config(qualifiers = "de")
    public void loadedMissionsAreKeptOnACommaDecimalDevice() throws Exception {
        // Confirms the de qualifier really makes String.format write a comma; otherwise the comma
        // case would not be exercised.
        assertEquals("the device writes 1,5", "1,5", String.format("%.1f", 1.5));
        StringBuffer err = new StringBuffer();
        MissionDbManager db = MissionDbManager.getInstance(login("demo"));
        // Both demo parcels are removed first, so the load below writes them anew under this
        // locale instead of finding them already stored.
        for (String id : new String[] {"8004", "8005"}) {
            assertTrue(err.toString(), db.deleteMission(id, err)); // as the server's 删除 message does: neither parcel is on the device
        }
        // Runs the whole load scenario again, now under the German locale.
        loadedMissionsCarryTheirAreaAndCentre();
    }

    /** Job 25's page: a task with nothing to submit says so; an area's row opens its missions, a tap on one checks it. */
    @Test
    public void submitPageSaysWhenEmptyAndAMissionIsCheckedOnItsRow() throws Exception {
        SurveyApp app = login("demo");
        // A task code that no mission carries gives the empty page; its text must be shown and
        // laid out with a height above zero.
        View none = findText(submitPage(app, "KONG" + System.nanoTime()).getWindow().getDecorView(), "您暂时没有待提交数据");
        assertTrue(none != null && none.isShown() && none.getHeight() > 0);

        Mission m = new Mission();
        m.id = UUID.randomUUID().toString();
        m.taskCode = "TJ" + System.nanoTime();
        m.tbbh = "21";
        m.xzqdm = "500106";
        m.state = 1;
        m.isMyTask = true;
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), MissionDbManager.getInstance(app).saveMissionBasicInfo(m, err));
        // With the saved mission under this task code, the page shows a list, so the empty-list
        // text must be hidden.
        TaskSubmitActivity page = submitPage(app, m.taskCode);
        assertFalse("no empty-list words over the list", page.findViewById(R.id.tv_datasubmit_name).isShown());
        // Tapping the area row's name expands its missions; the mission row is then found by its
        // number 21.
        tap(page.findViewById(R.id.item_layer_type_tv_name));
        View row = findText(page.getWindow().getDecorView(), "21");
        // A width above zero shows the row was laid out, and the blue icon marks it checked; after
        // the tap, the gray icon replaces the blue one.
        assertTrue("every mission starts checked", row.getWidth() > 0 && page.findViewById(R.id.item_two_layer_type_blue_iv).isShown());
        tap(row);
        assertTrue(page.findViewById(R.id.item_two_layer_type_gray_iv).isShown());
        assertFalse(page.findViewById(R.id.item_two_layer_type_blue_iv).isShown());
    }

    /**
     * Opens the submit page with the task code as its taskcode extra. It waits until either the
     * empty view is no longer GONE or the list has a height, so whichever state the page settles
     * in has been laid out.
     */
    private static TaskSubmitActivity submitPage(SurveyApp app, String taskCode) {
        TaskSubmitActivity page = Robolectric.buildActivity(TaskSubmitActivity.class,
                new Intent(app, TaskSubmitActivity.class).putExtra("taskcode", taskCode)).setup().visible().get();
        waitFor("the lists", () -> page.findViewById(R.id.activity_datasubmit_none).getVisibility() != View.GONE
                || page.findViewById(R.id.data_wei_submit_elv).getHeight() > 0, 60000);
        return page;
    }

    @Test
    public void exportWritesTheRecordSheetAndTheDecryptedPhotos() throws Exception {
        SurveyApp app = login("demo");
        String code = "BG" + System.nanoTime();
        Mission m = new Mission();
        m.id = UUID.randomUUID().toString();
        m.taskCode = code;
        m.tbbh = "12";
        m.xzqdm = "500106";
        m.xzqmc = "沙坪坝区";
        m.tbmj = 3.5;
        m.state = 1;
        m.isMyTask = true;
        m.wyjg = 1;
        m.wylx = "新增建设用地";
        m.wyjl = "已核实为厂房";
        m.center.dLon = 106.45;
        m.center.dLat = 29.56;
        StringBuffer err = new StringBuffer();
        MissionDbManager db = MissionDbManager.getInstance(app);
        assertTrue(err.toString(), db.saveMissionBasicInfo(m, err));
        // saveMissionJz is called after the basic save; the sheet columns checked below include
        // the judgement text set in m.
        assertTrue(err.toString(), db.saveMissionJz(m, err));
        MissionMedia photo = new MissionMedia();
        photo.jctbid = m.id;
        photo.jcbh = m.tbbh;
        photo.areaCode = m.xzqdm;
        photo.type = 1;
        photo.subType = 2;
        photo.index = 3;
        photo.updateTime = String.valueOf(System.currentTimeMillis());
        photo.data = "JPEG 局部图".getBytes("UTF-8");
        // The photo is saved first to the copy store with the MD5 of Common.getKey().
        // saveMediaFromCopyToMedia then moves this mission's media into the media store, which the
        // export reads.
        assertTrue(err.toString(), db.saveMissionMediaToCopy(photo, PubDef.getMD5(Common.getKey()), new StringBuffer(), err));
        assertTrue(err.toString(), db.saveMediaFromCopyToMedia(m.id, m.tbbh, m.xzqdm, err));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent chosen = new Intent().putExtra("taskcode", code).putExtra("taskname", "变更调查");
        // Simulates returning from task selection with request code 12 and the chosen code and
        // name; the confirmation dialog this opens is accepted next.
        shadowOf(main).callOnActivityResult(12, Activity.RESULT_OK, chosen); // back from choosing the task
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        final File[] out = new File[1];
        // Polls until exactly one folder starting with the code plus 成果_ exists. It must hold the
        // photo under area code/mission number and a non-empty sheet. The single-element array
        // carries the folder out of the lambda.
        waitFor("the export", () -> {
            File[] dirs = new File(PubDef.EXPORT_PATH).listFiles((d, n) -> n.startsWith(code + "成果_"));
            out[0] = dirs != null && dirs.length == 1 ? dirs[0] : null;
            return out[0] != null && new File(out[0], "500106/12/" + code + "_500106_12_J3.jpg").exists()
                    && new File(out[0], "图斑信息核实记录表.xls").length() > 0;
        }, 60000);
        // Runs the main looper for one more second, so work queued after the files appeared
        // finishes before the sheet is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // In jxl, getCell takes the column, then the row; row 0 holds the headers and row 1 this
        // mission.
        Workbook book = Workbook.getWorkbook(new File(out[0], "图斑信息核实记录表.xls"));
        Sheet basic = book.getSheet(0);
        assertEquals("唯一ID", basic.getCell(0, 0).getContents());
        assertEquals(m.id, basic.getCell(0, 1).getContents());
        assertEquals(code, basic.getCell(1, 1).getContents());
        assertEquals("12", basic.getCell(3, 1).getContents());
        // wyjg 1 must appear as 正确 in column 9.
        assertEquals("正确", basic.getCell(9, 1).getContents());
        assertEquals("已核实为厂房", basic.getCell(11, 1).getContents());
        Sheet attachments = book.getSheet(1);
        // The second sheet lists attachments: mission id in column 1, and in column 3 the file
        // name joining task code, area code, mission number and J3.
        assertEquals(m.id, attachments.getCell(1, 1).getContents());
        assertEquals(code + "_500106_12_J3.jpg", attachments.getCell(3, 1).getContents());
        book.close();
        // The exported file must equal the bytes originally saved, which shows the stored copy was
        // decrypted on export.
        assertArrayEquals(photo.data, Files.readAllBytes(new File(out[0], "500106/12/" + code + "_500106_12_J3.jpg").toPath()));
    }
}
