package com.garralin.cloudquery_cqhxjs.testsupport;

import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSourceModuleJNI;
import com.garralin.mobile.projections.Projection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map part's test shadow for a native of the engine's first-commit wrappers, so a test can read what the app
 * gave the engine (the elements of local vector data sources and layer visibility are kept for every run by
 * stubs.shadows.EngineShadows).
 */
public final class MapTestShadows {
    private MapTestShadows() {
    }

    /** The map files each offline Tianditu tile source was built on, in the order the map built them. */
    @Implements(CustomOfflineTdtTileDataSourceModuleJNI.class)
    public static class OfflineTdtSourceJni {
        public static final List<List<String>> BUILT = Collections.synchronizedList(new ArrayList<List<String>>());

        @Implementation
        protected static long new_CustomOfflineTdtTileDataSource__SWIG_2(int minZoom, int maxZoom, long ptr, StringVector paths, long projPtr, Projection proj) {
            List<String> files = new ArrayList<String>();
            for (int i = 0; i < paths.size(); i++) {
                files.add(paths.get(i));
            }
            BUILT.add(files);
            return 0;
        }

        @Resetter
        public static void reset() {
            BUILT.clear();
        }
    }
}
