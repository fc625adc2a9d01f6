package com.garralin.cloudquery_cqhxjs.dailytask.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A8 "upload tasks": a surveyed dczf record is chosen on the upload screen and sent; the server then holds the
 * parcel and its photo, and the record moves to the submitted list.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskUploadActivityTest {
    private SurveyApp app;
    private final StringBuffer err = new StringBuffer();

    @After
    public void tearDown() {
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    /** A record as "new" on the daily-task home creates it and the detail screen saves it, with one photo. */
    private TaskDczfTb surveyedRecord() throws Exception {
        GalleryDao dao = GalleryDao.getInstance(app);
        long now = System.currentTimeMillis();
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setUserid(app.getUserID());
        prj.setSourceType(1);
        prj.setCreateTime(String.valueOf(now));
        prj.setMyTask(true);
        prj.setPrjName("上传测试" + now);
        prj.setAddress("沙坪坝区");
        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(now));
        tb.setMyCreate(true);
        tb.setUserid(app.getUserID());
        tb.setXzqdm("500106");
        tb.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        tb.setLon(106.455);
        tb.setLat(29.555);
        tb.setTaskState(1);
        assertTrue(err.toString(), dao.insertDczfPrj(prj, true, err));
        assertTrue(err.toString(), dao.saveDczfTb(tb, true, err));
        File jpg = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        Media m = new Media();
        m.setId(UUID.randomUUID().toString());
        m.setType(Media.TYPE_PHOTO);
        m.setTime(String.valueOf(now));
        m.setLon(106.455);
        m.setLat(29.555);
        m.setLocalPath(jpg.getAbsolutePath());
        m.setMediaSize(1);
        assertTrue(err.toString(), dao.saveMedia(m, tb, true, err));
        return tb;
    }

    /** Opens the upload screen as the list screens do, ticks the one pending record and confirms the upload. */
    private void uploadOnScreen() throws Exception {
        Intent intent = new Intent(app, TaskUploadActivity.class).putExtra("request_code", 14).putExtra("bizId", "6");
        TaskUploadActivity a = Robolectric.buildActivity(TaskUploadActivity.class, intent).setup().visible().get();
        ExpandableListView list = a.findViewById(R.id.expand_wei_upload_exlist);
        assertEquals("one pending record", 1, list.getExpandableListAdapter().getChildrenCount(0));
        list.performItemClick(null, 1, 0);
        a.findViewById(R.id.upload_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_btn_right).performClick();
    }

    @Test
    public void uploadedRecordIsOnTheServerAndMarkedSubmitted() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = surveyedRecord();

        uploadOnScreen();
        DailyTaskTestUtil.waitFor("the upload", 30000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("上传"));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
        assertEquals(tb.getPrjid(), JSONObject.parseObject(info.getString("data")).getString("prjId"));
        JSONArray media = DailyTaskTestUtil.get("/myDailyTask/getTaskAttahchInfo.action?tbId=" + tb.getId()).getJSONArray("data");
        assertEquals(1, media.size());

        List<TaskDczfPrj> submitted = new ArrayList<>();
        GalleryDao.getInstance(app).queryXfjbPrjs(TaskUploadActivity.YI_UPLOAD, submitted, err);
        assertEquals(1, submitted.size());
        assertEquals(tb.getPrjid(), submitted.get(0).getId());
        TaskDczfTb local = new TaskDczfTb();
        GalleryDao.getInstance(app).getDczfTbById(tb.getId(), local, err);
        assertEquals(2, local.getTjState());
    }

    @Test
    public void refusedUploadLeavesTheRecordPending() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = surveyedRecord();
        // the server no longer knows the session (expired)
        SurveyLogic.MAP_SESSION.clear();

        uploadOnScreen();
        DailyTaskTestUtil.waitFor("the refusal", 30000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("上传"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上传失败"));

        List<TaskDczfPrj> pending = new ArrayList<>();
        GalleryDao.getInstance(app).queryXfjbPrjs(TaskUploadActivity.WEI_UPLOAD, pending, err);
        assertEquals(1, pending.size());
        assertEquals(tb.getPrjid(), pending.get(0).getId());

        DailyTaskTestUtil.login("lisi");
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertFalse(info.toJSONString(), "OK".equals(info.getString("status")));
    }
}
