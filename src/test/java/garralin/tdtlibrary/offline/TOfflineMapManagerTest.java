package garralin.tdtlibrary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Map job 8: the offline-map city list (offline.xml, as SurveyApp copies it to the offline folder) and a
 * city's download from the map server, which then counts as a local map (what MapMgr.initOfflineMap shows).
 */
@RunWith(RobolectricTestRunner.class)
public class TOfflineMapManagerTest {

    /** The asset, with its download addresses on the stand-in server of this run. */
    private static void writeCityList() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/offline.xml")), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8080", WorkmateTestUtil.base());
        File dir = new File(PubDef.OFFLINE_MAPS);
        dir.mkdirs();
        for (File f : dir.listFiles()) { // no maps downloaded yet
            f.delete();
        }
        Files.write(new File(dir, "offline.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theCityListIsReadAndACityDownloadsToALocalMap() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        // a device with its storage mounted and 400 MB free (a download needs room for the map first)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        writeCityList();
        garralin.tdtlibrary.util.Constant.CONTEXT = app; // as OfflineMapActivity sets it
        final AtomicReference<ArrayList<TOfflineMapManager.MapAdminSet>> list = new AtomicReference<>();
        // as OfflineMapUtil builds it
        TOfflineMapManager mgr = new TOfflineMapManager(app, new TOfflineMapManager.OnGetMapsResult() {
            @Override
            public void onGetResult(ArrayList<TOfflineMapManager.MapAdminSet> mapList, int errorCode) {
                list.set(mapList);
            }
        });
        mgr.setMapPath(PubDef.OFFLINE_MAPS);
        mgr.getMapList();
        WorkmateTestUtil.waitFor("the city list", () -> list.get() != null, 60000);

        TOfflineMapManager.City chongqing = null;
        List<String> provinces = new ArrayList<>();
        for (TOfflineMapManager.MapAdminSet set : list.get()) {
            provinces.add(set.getName());
            for (TOfflineMapManager.City c : set.getCitys()) {
                if (c.getName().equals("重庆市")) {
                    chongqing = c;
                }
            }
        }
        assertTrue(provinces.toString(), provinces.contains("四川省") && provinces.contains("贵州省"));
        assertNotNull("重庆市 is listed", chongqing);
        assertEquals("imagery and vector", 2, chongqing.getMaps().size());

        final AtomicInteger over = new AtomicInteger(-1);
        final StringBuffer events = new StringBuffer();
        mgr.setOnDownLoadListener(new TOfflineMapManager.OnDownLoadResult() {
            public void onDownLoadData(String name, int type, int code) {
                events.append(" Data ").append(code);
            }

            public void onDownLoadStop(String name, int type, int code) {
                events.append(" Stop ").append(code);
            }

            public void onDownLoadOver(String name, int type, int code) {
                over.set(code);
            }

            public void onDownLoadStart(String name, int type, int code) {
                events.append(" Start ").append(code);
            }

            public void onDownLoadDelete(String name, int type, int code) {
                events.append(" Delete ").append(code);
            }
        });
        assertTrue(mgr.startDownload("重庆市", 2));
        try {
            WorkmateTestUtil.waitFor("the download", () -> over.get() >= 0 || events.indexOf("Stop") >= 0, 60000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", events:" + events + ", files: "
                    + java.util.Arrays.toString(new File(PubDef.OFFLINE_MAPS).list()));
        }
        assertEquals("download events:" + events, 0, over.get());

        ArrayList<TOfflineMapInfo> local = mgr.searchLocalMaps("重庆");
        assertEquals(1, local.size());
        assertEquals("重庆市", local.get(0).getCity());
        assertEquals(2, local.get(0).getType());
        assertTrue(new File(local.get(0).getMapPath(), local.get(0).getMapName()).length() > 96);
        // a city that is not in the list cannot be downloaded
        assertFalse(mgr.startDownload("不存在市", 2));
    }

    /** A download whose size the map server does not give (here: the server cannot be reached) fetches and fails; it is not over at once. */
    @Test
    public void aDownloadWhoseSizeCannotBeAskedIsNotReportedAsOver() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        writeCityList();
        garralin.tdtlibrary.util.Constant.CONTEXT = app;
        final AtomicReference<ArrayList<TOfflineMapManager.MapAdminSet>> list = new AtomicReference<>();
        TOfflineMapManager mgr = new TOfflineMapManager(app, new TOfflineMapManager.OnGetMapsResult() {
            @Override
            public void onGetResult(ArrayList<TOfflineMapManager.MapAdminSet> mapList, int errorCode) {
                list.set(mapList);
            }
        });
        mgr.setMapPath(PubDef.OFFLINE_MAPS);
        mgr.getMapList();
        WorkmateTestUtil.waitFor("the city list", () -> list.get() != null, 60000);
        final AtomicInteger over = new AtomicInteger(-1);
        final StringBuffer events = new StringBuffer();
        mgr.setOnDownLoadListener(new TOfflineMapManager.OnDownLoadResult() {
            public void onDownLoadData(String name, int type, int code) {
                events.append(" Data ").append(code);
            }

            public void onDownLoadStop(String name, int type, int code) {
                events.append(" Stop ").append(code);
            }

            public void onDownLoadOver(String name, int type, int code) {
                over.set(code);
            }

            public void onDownLoadStart(String name, int type, int code) {
            }

            public void onDownLoadDelete(String name, int type, int code) {
            }
        });
        garralin.tdtlibrary.util.NetworkUtil.setBaseUrl("http://127.0.0.1:1"); // nothing listens there
        try {
            assertTrue(mgr.startDownload("重庆市", 2));
            WorkmateTestUtil.waitFor("the download's end", () -> over.get() >= 0 || events.indexOf("Stop") >= 0, 60000);
        } finally {
            garralin.tdtlibrary.util.NetworkUtil.setBaseUrl(System.getProperty("tdt.baseUrl"));
        }
        assertEquals("download events:" + events, -1, over.get());
    }

    private static byte[] chongqingMap() throws Exception {
        try (java.io.InputStream in = new java.net.URL(WorkmateTestUtil.base() + "/offline/20190101_chongqing.map").openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * 重庆市's vector map from a map server that ignores Range: it sends the first half of the whole map and
     * waits until the user pauses the download; the user's continue then gets the whole map, or with gone
     * a 404. Answers the manager once the download has ended (over: its end code).
     */
    private static TOfflineMapManager pauseHalfWayAndContinue(final boolean gone, final AtomicInteger over, final StringBuffer events) throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        writeCityList();
        garralin.tdtlibrary.util.Constant.CONTEXT = app;
        final AtomicReference<ArrayList<TOfflineMapManager.MapAdminSet>> list = new AtomicReference<>();
        TOfflineMapManager mgr = new TOfflineMapManager(app, (mapList, errorCode) -> list.set(mapList));
        mgr.setMapPath(PubDef.OFFLINE_MAPS);
        mgr.getMapList();
        WorkmateTestUtil.waitFor("the city list", () -> list.get() != null, 60000);
        mgr.setOnDownLoadListener(new TOfflineMapManager.OnDownLoadResult() {
            public void onDownLoadData(String name, int type, int code) {
                events.append(" Data ").append(code);
            }

            public void onDownLoadStop(String name, int type, int code) {
                events.append(" Stop ").append(code);
            }

            public void onDownLoadOver(String name, int type, int code) {
                over.set(code);
            }

            public void onDownLoadStart(String name, int type, int code) {
            }

            public void onDownLoadDelete(String name, int type, int code) {
            }
        });
        final byte[] map = chongqingMap();
        final java.util.concurrent.CountDownLatch paused = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/offline", exchange -> {
            if (gone && paused.getCount() == 0) {
                exchange.sendResponseHeaders(404, 9);
                exchange.getResponseBody().write("not found".getBytes(StandardCharsets.UTF_8));
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, map.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(map, 0, map.length / 2);
                out.flush();
                paused.await(30, java.util.concurrent.TimeUnit.SECONDS);
                out.write(map, map.length / 2, map.length - map.length / 2);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        });
        server.start();
        garralin.tdtlibrary.util.NetworkUtil.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertTrue(mgr.startDownload("重庆市", 2));
            WorkmateTestUtil.waitFor("the first part", () -> events.indexOf("Data 0") >= 0, 60000);
            mgr.pauseDownload("重庆市", 2);
            paused.countDown();
            assertTrue(mgr.startDownload("重庆市", 2)); // 继续
            WorkmateTestUtil.waitFor("the download's end", () -> over.get() >= 0 || events.indexOf("Data -") >= 0, 60000);
        } finally {
            garralin.tdtlibrary.util.NetworkUtil.setBaseUrl(System.getProperty("tdt.baseUrl"));
            server.stop(0);
        }
        return mgr;
    }

    /** A download paused half-way and continued from a map server that ignores Range (it answers 200 with the whole map) ends with the map, not with its first part twice. */
    @Test
    public void aDownloadContinuedFromAServerThatIgnoresRangeEndsWithTheWholeMapOnce() throws Exception {
        AtomicInteger over = new AtomicInteger(-1);
        StringBuffer events = new StringBuffer();
        TOfflineMapManager mgr = pauseHalfWayAndContinue(false, over, events);
        assertEquals("download events:" + events, 0, over.get());
        ArrayList<TOfflineMapInfo> local = mgr.searchLocalMaps("重庆");
        assertEquals(1, local.size());
        assertEquals(chongqingMap().length, new File(local.get(0).getMapPath(), local.get(0).getMapName()).length());
    }

    /** A download paused half-way whose map the server no longer has (404 on continue) is no success: its first half does not become the map. */
    @Test
    public void aDownloadContinuedAfterItsMapIsGoneIsNotReportedAsOver() throws Exception {
        AtomicInteger over = new AtomicInteger(-1);
        StringBuffer events = new StringBuffer();
        TOfflineMapManager mgr = pauseHalfWayAndContinue(true, over, events);
        assertEquals("download events:" + events, -1, over.get());
        assertEquals(0, mgr.searchLocalMaps("重庆").size());
    }

    /** A download record of a map that the city list no longer offers is skipped, and the records after it are still listed. */
    @Test
    public void aDownloadRecordOfAMapNoLongerOfferedLeavesTheOtherRecordsListed() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        writeCityList();
        File dir = new File(PubDef.OFFLINE_MAPS);
        File xml = new File(dir, "offline.xml");
        String cities = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<url type=\"影像\"[^\n]*chongqing_w\\.map</url>", "");
        assertFalse(cities.contains("chongqing_w"));
        Files.write(xml.toPath(), cities.getBytes(StandardCharsets.UTF_8));
        // records of downloads begun while the list still offered Chongqing's imagery, and of Luzhou's vector map
        new File(dir, "20190101_chongqing_w.dinf").createNewFile();
        new File(dir, "20190101_luzhou.dinf").createNewFile();
        garralin.tdtlibrary.util.Constant.CONTEXT = app;
        TOfflineMapManager mgr = new TOfflineMapManager(app, null);
        mgr.setMapPath(PubDef.OFFLINE_MAPS);

        List<TOfflineMapInfo> loading = mgr.getDownLoadingList();
        assertEquals(1, loading.size());
        assertEquals("泸州市", loading.get(0).getCity());
        assertEquals(2, loading.get(0).getType());
    }

    /** Its classes as a new process loads them (read anew): the city list it copies at its first start goes to the device's storage. */
    @Test
    public void theFirstStartKeepsTheCityListInTheDevicesStorage() throws Exception {
        String name = TOfflineMapManager.class.getName();
        ClassLoader app = TOfflineMapManager.class.getClassLoader();
        Class<?> fresh = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.startsWith(name)) {
                    return super.loadClass(n, resolve);
                }
                try (java.io.InputStream in = app.getResourceAsStream(n.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(n, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
        }.loadClass(name);
        fresh.getConstructors()[0].newInstance(DailyTaskTestUtil.login("demo"), null); // as OfflineMapUtil and MapMgr make it
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "gwsdk/staticmap/offline.xml").exists());
    }
}
