package com.garralin.cloudquery_cqhxjs.testsupport;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part, as a device gives it to the app (registered for every test and the start in
 * robolectric.properties): shared storage is mounted (Robolectric puts it in a fresh folder for each run), and
 * GpsStatus listeners are allowed, as the platform allows them for apps that target API 30 or lower.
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
}
