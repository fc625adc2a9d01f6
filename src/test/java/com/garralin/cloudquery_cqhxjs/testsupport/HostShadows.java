package com.garralin.cloudquery_cqhxjs.testsupport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;

/**
 * The host's part, as a device gives it to the app (registered for every test and the start in
 * robolectric.properties): shared storage is mounted (Robolectric puts it in a fresh folder for each run), and
 * GpsStatus listeners are allowed, as the platform allows them for apps that target API 30 or lower, and the camera
 * hands over a picture taken as a plain JPEG (Robolectric's gives an empty one).
 */
public final class HostShadows {
    private HostShadows() {
    }

    @Implements(Environment.class)
    public static class MountedStorage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_MOUNTED;
        }
    }

    @Implements(LocationManager.class)
    public static class GpsStatusAllowed extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            if (jpeg != null) {
                Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.GRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }
}
