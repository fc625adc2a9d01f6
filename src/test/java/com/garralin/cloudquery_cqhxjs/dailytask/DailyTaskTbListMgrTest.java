package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.MapTestShadows;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A4 a business's parcel list: a row opens the parcel's detail (A6), and "share archive" builds the parcel's
 * PDF archive on the server and offers it for sharing; A10 the list's map button draws the parcels on the map, and
 * a tap on one opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapTestShadows.LayerJni.class, MapTestShadows.VectorSourceJni.class})
public class DailyTaskTbListMgrTest {
    private static final String NAME = "凤天路违建核查";
    private SurveyApp app;
    private MainActivity main;
    private TaskDczfTb tb;

    @After
    public void tearDown() {
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    /** A surveyed dczf record, and its parcel list as the project list opens it. */
    private View openParcelList() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        tb = DailyTaskTestUtil.newDczfRecord(app, NAME);
        StringBuffer err = new StringBuffer();
        TaskBiz biz = GalleryDao.getInstance(app).getTaskBizById("6", err);
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(err.toString(), GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));

        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 3000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskTbList().showLayout();
        main.pageManager.getDailyTaskTbList().setData(biz, prj, new FilterBean());
        DailyTaskTestUtil.waitFor("the parcel row", 10000, () -> DailyTaskTestUtil.row(main.findViewById(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, NAME) != null);
        return DailyTaskTestUtil.row(main.findViewById(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, NAME);
    }

    @Test
    public void rowOpensTheParcelDetail() throws Exception {
        View row = openParcelList();

        row.findViewById(R.id.list_item_layout).performClick();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 5000, detail::isVisible);
        assertEquals("the record's parcel is open", tb.getId(), detail.getGalleryId());
    }

    @Test
    public void archiveIsBuiltAsPdfAndOfferedForSharing() throws Exception {
        View row = openParcelList();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);

        row.findViewById(R.id.ly_share).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertNotNull(share);
        share.getContentView().findViewById(R.id.ly_share_archive).performClick();
        DailyTaskTestUtil.waitFor("the share dialog", 20000, () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);

        File dir = new File(SurveyApp.GALLERY_DIR_PATH, "archive/" + tb.getId());
        File[] runs = dir.listFiles();
        assertEquals(Arrays.toString(runs), 1, runs.length);
        File pdf = new File(runs[0], NAME + "问题核实方案.pdf");
        assertTrue(pdf.getPath(), pdf.length() > 0);
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private static boolean labelled(String name) {
        for (VectorElement e : MapTestShadows.VectorSourceJni.allOf(Text.class)) {
            if (name.equals(((Text) e).getText())) {
                return true;
            }
        }
        return false;
    }

    /** What the engine does on a single tap over the polygon: the click goes to the listener of the layer showing it. */
    private void tapOn(VectorElement element) {
        for (Layer l : main.getMapView().getLayerList()) {
            if (l instanceof VectorLayer && ((VectorLayer) l).getDataSource() instanceof LocalVectorDataSource
                    && MapTestShadows.VectorSourceJni.elements((LocalVectorDataSource) ((VectorLayer) l).getDataSource()).contains(element)) {
                ((VectorLayer) l).dispatchClick(new VectorElementClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(0, 0), element, (VectorLayer) l, false));
                return;
            }
        }
        throw new AssertionError("the element is on no layer of the map");
    }

    @Test
    public void mapButtonDrawsTheParcelsAndATapOpensTheDetail() throws Exception {
        openParcelList();
        List<VectorElement> before = MapTestShadows.VectorSourceJni.allOf(Polygon.class);

        DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.title_right).performClick();
        DailyTaskTestUtil.waitFor("the parcel's label on the map", 20000, () -> labelled(NAME));
        List<VectorElement> outlines = MapTestShadows.VectorSourceJni.allOf(Polygon.class);
        outlines.removeAll(before);
        // lisi's other parcels of the business (e.g. one a startup task sync imports) are drawn too: count this one's
        outlines.removeIf(e -> !((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(tb.getId()));
        assertEquals("the parcel's outline", 1, outlines.size());

        tapOn(outlines.get(0));
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 5000, detail::isVisible);
        assertEquals(tb.getId(), detail.getGalleryId());
    }
}
