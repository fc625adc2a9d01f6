/*
 * Robolectric test of CameraActivity opened for a photo. The intent names picture, video and temp
 * directories under the app's files dir, plus identifying extras. One shutter click must show the
 * frame image, leave the shutter clickable, and write exactly one file whose name starts with
 * JCTB_ followed by the bh value.
 */
package com.garralin.cloudquery_cqhxjs.camera;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The outdoor-evidence camera (as the mission's photo "+" opens it) takes a photo with its shutter. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void shutterTakesThePhotoAndShowsIt() {
        SurveyApp app = login("demo");
        File dir = new File(app.getFilesDir(), "mission");
        // Of these extras, only bh is checked afterwards, through the JCTB_T1_ prefix of the saved
        // file's name.
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra("mediaType", 1).putExtra("subType", 1).putExtra("index", 0)
                .putExtra("bh", "T1").putExtra("missionId", "m1")
                .putExtra("pic_dir", new File(dir, "pic").getPath())
                .putExtra("video_dir", new File(dir, "scan").getPath())
                .putExtra("temp_dir", new File(dir, "temp").getPath())
                .putExtra("request_code", 22);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().visible().get();
        // The main looper is drained after setup and again after the click, so every check runs
        // only once the queued main-thread work has finished.
        shadowOf(Looper.getMainLooper()).idle();

        View shutter = camera.findViewById(R.id.btn_shutter_camera);
        shutter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the photo is shown", View.VISIBLE, camera.findViewById(R.id.img_frame).getVisibility());
        assertTrue("the shutter works again", shutter.isClickable());
        String[] photos = new File(dir, "pic").list();
        // list() returns null when the pic directory was never created; exactly one file shows
        // that the single click saved exactly one photo.
        assertTrue("the photo is saved", photos != null && photos.length == 1 && photos[0].startsWith("JCTB_T1_"));
    }
}
