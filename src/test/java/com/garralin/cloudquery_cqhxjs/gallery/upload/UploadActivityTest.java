package com.garralin.cloudquery_cqhxjs.gallery.upload;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Job 20 up to the upload itself: unsubmitted snaps are offered, and one must be chosen first. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    @Test
    public void unsubmittedSnapIsOfferedAndMustBeChosenBeforeUploading() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = new Gallery();
        snap.setId(UUID.randomUUID().toString());
        snap.setName("井口镇 临时用地 " + System.nanoTime());
        snap.setCreatTime(String.valueOf(System.currentTimeMillis()));
        snap.setLastModifyTime(snap.getCreatTime());
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveOrUpdateGallery(snap, true, err));

        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().visible().get();
        screen.findViewById(R.id.upload_tv).performClick();
        assertEquals("请先选择要上传的数据！", ShadowToast.getTextOfLatestToast());

        ExpandableListView pending = screen.findViewById(R.id.expand_wei_upload_exlist);
        ExpandableListAdapter groups = pending.getExpandableListAdapter();
        assertEquals("我的随手拍", ((com.garralin.cloudquery_cqhxjs.gallery.bean.GroupGallery) groups.getGroup(0)).getGroupName());
        int row = -1;
        for (int c = 0; c < groups.getChildrenCount(0); c++) {
            row = snap.getId().equals(((Gallery) groups.getChild(0, c)).getId()) ? c : row;
        }
        assertTrue("the new snap waits for upload", row >= 0);
        pending.performItemClick(null, pending.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), 0);
        screen.findViewById(R.id.upload_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("是否将随手拍上传到云盘？", ((TextView) ask.findViewById(R.id.dlg_tv_content)).getText().toString());
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog("确定");
        Dialog warn = ShadowDialog.getLatestDialog(); // the snap has no photos yet
        assertTrue(warn != ask && warn.isShowing());
        String said = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(warn.getWindow().getDecorView()).toString();
        assertTrue(said, said.contains("有部分随手拍任务未采集实地照片"));
    }
}
