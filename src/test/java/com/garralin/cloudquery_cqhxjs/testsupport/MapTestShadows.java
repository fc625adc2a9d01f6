package com.garralin.cloudquery_cqhxjs.testsupport;

import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSourceModuleJNI;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSourceModuleJNI;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerModuleJNI;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.VectorElement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map part's test shadows for two natives of the engine's first-commit wrappers, so a test can read what
 * the app gave the engine: a layer's visibility, and the elements in a local vector data source
 * (use with @Config(shadows = {MapTestShadows.LayerJni.class, MapTestShadows.VectorSourceJni.class})).
 */
public final class MapTestShadows {
    private MapTestShadows() {
    }

    @Implements(LayerModuleJNI.class)
    public static class LayerJni {
        private static final Map<Layer, Boolean> VISIBLE = Collections.synchronizedMap(new IdentityHashMap<Layer, Boolean>());

        @Implementation
        protected static void Layer_setVisible(long ptr, Layer layer, boolean visible) {
            VISIBLE.put(layer, visible);
        }

        @Implementation
        protected static boolean Layer_isVisible(long ptr, Layer layer) {
            Boolean v = VISIBLE.get(layer);
            return v == null || v;
        }

        @Resetter
        public static void reset() {
            VISIBLE.clear();
        }
    }

    @Implements(LocalVectorDataSourceModuleJNI.class)
    public static class VectorSourceJni {
        private static final Map<LocalVectorDataSource, List<VectorElement>> ELEMENTS =
                Collections.synchronizedMap(new IdentityHashMap<LocalVectorDataSource, List<VectorElement>>());

        /** The elements now in the data source, in the order they were added. */
        public static List<VectorElement> elements(LocalVectorDataSource source) {
            synchronized (ELEMENTS) {
                List<VectorElement> list = ELEMENTS.get(source);
                return list == null ? new ArrayList<VectorElement>() : new ArrayList<VectorElement>(list);
            }
        }

        /** Every data source that holds an element of the given class. */
        public static List<VectorElement> allOf(Class<? extends VectorElement> type) {
            List<VectorElement> found = new ArrayList<VectorElement>();
            synchronized (ELEMENTS) {
                for (List<VectorElement> list : ELEMENTS.values()) {
                    for (VectorElement e : list) {
                        if (type.isInstance(e)) {
                            found.add(e);
                        }
                    }
                }
            }
            return found;
        }

        @Implementation
        protected static void LocalVectorDataSource_add(long ptr, LocalVectorDataSource source, long elemPtr, VectorElement elem) {
            synchronized (ELEMENTS) {
                List<VectorElement> list = ELEMENTS.get(source);
                if (list == null) {
                    list = new ArrayList<VectorElement>();
                    ELEMENTS.put(source, list);
                }
                list.add(elem);
            }
        }

        @Implementation
        protected static boolean LocalVectorDataSource_remove(long ptr, LocalVectorDataSource source, long elemPtr, VectorElement elem) {
            synchronized (ELEMENTS) {
                List<VectorElement> list = ELEMENTS.get(source);
                if (list == null) {
                    return false;
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == elem) {
                        list.remove(i);
                        return true;
                    }
                }
                return false;
            }
        }

        @Implementation
        protected static void LocalVectorDataSource_clear(long ptr, LocalVectorDataSource source) {
            ELEMENTS.remove(source);
        }

        @Resetter
        public static void reset() {
            ELEMENTS.clear();
        }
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
