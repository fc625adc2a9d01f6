/*
 * Checks that a dictionary field's choices come from the enumeration database the server
 * publishes, and that a stored code reads back as its name. The first two tests log in as demo,
 * download the BIZ task package, then download EUMN.DB and point EnumDataManager at it with init.
 * dicnoOf takes a field's dictionary number from that package's field list, and the tests pass it
 * to the EnumDataManager singleton. The last test calls init without downloading EUMN.DB first,
 * and it expects an empty or null result rather than an exception.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_cqhxjs.net.HttpApiClient;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The choices a parcel form offers for a dictionary field: EUMN.DB from the server, read by EnumDataManager. */
@RunWith(RobolectricTestRunner.class)
public class EnumDataManagerTest {

    /** Fetches EUMN.DB as MainActivity.checkAndUpdateDb does (no local copy: version 0). */
    private static void downloadEnums() {
        // blockingFirst waits for the reply so the download below can use its path. A reply
        // without data would fail here with a NullPointerException rather than a failed assertion.
        String reply = HttpApiClient.getInstance().checkUpdate(SurveyLogic.getUrlPrefix(), 0).blockingFirst();
        String path = JSON.parseObject(reply).getJSONObject("data").getString("path");
        // The file is saved under CONFIG_TASK_PATH as EUMN.DB, which is the exact path init opens
        // on the next line.
        assertTrue(FileDownloader.getInstance().download(path, SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer()));
        EnumDataManager.init(ConfigTaskTestUtil.app(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Returns the dictionary number of the first field whose name matches exactly. f_dicno is held
     * as text, so a non-numeric value throws NumberFormatException, and a missing field fails the
     * test with AssertionError.
     */
    private static int dicnoOf(String db, String fieldName) {
        for (TaskField f : ConfigTaskTestUtil.taskOf(db).getValue()) {
            if (fieldName.equals(f.f_fieldname)) {
                return Integer.valueOf(f.f_dicno);
            }
        }
        throw new AssertionError("no field " + fieldName);
    }

    @Test
    public void dictionaryFieldOffersTheServersChoicesAsATree() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        downloadEnums();

        // Only the first three root names are compared, so the server may add more roots after
        // them without breaking this test.
        List<EnumDomain> roots = EnumDataManager.getInstance().getEnumDomainTrees(dicnoOf(db, "f_dqdl")); // 当前地类
        List<String> names = roots.stream().map(d -> d.f_name).collect(Collectors.toList());
        assertEquals(Arrays.asList("耕地", "园地", "林地"), names.subList(0, 3));
        // The children of the first root, 耕地, must be exactly these three, in this order.
        List<String> farmland = roots.get(0).getChildEnumDomains().stream().map(d -> d.f_name).collect(Collectors.toList());
        assertEquals(Arrays.asList("水田", "水浇地", "旱地"), farmland);
    }

    @Test
    public void storedCodeShowsItsName() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        downloadEnums();

        assertEquals("水浇地", EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(dicnoOf(db, "f_dqdl"), "0102").f_name);
        // An unknown code gives null rather than throwing.
        assertNull(EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(dicnoOf(db, "f_dqdl"), "9999"));
    }

    @Test
    public void withoutEnumDatabaseThereAreNoChoices() throws Exception {
        login("demo");
        EnumDataManager.init(ConfigTaskTestUtil.app(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");

        // The number 10001 is queried without any dictionary file downloaded here. Both null and
        // an empty list count as offering no choices.
        List<EnumDomain> roots = EnumDataManager.getInstance().getEnumDomainTrees(10001);
        assertTrue(roots == null || roots.isEmpty());
    }
}
