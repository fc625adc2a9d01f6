/*
 * Stands in for the native map engine (libgarralin_mobile_sdk) behind two first-commit SWIG wrappers whose entry
 * points are native: Robolectric shadows (registered for every test and the start in robolectric.properties) that
 * keep the elements added to a LocalVectorDataSource and a layer's visibility, as the engine keeps them, so the
 * MapView stand-in can pick the elements under a tap.
 */
package stubs.shadows;

import com.garralin.mobile.Handles;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSourceModuleJNI;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerModuleJNI;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class EngineShadows {
  private EngineShadows() {
  }

  /** A local vector data source: its elements in the order they were added. */
  @Implements(LocalVectorDataSourceModuleJNI.class)
  public static class VectorSource {
    private static final Map<LocalVectorDataSource, List<VectorElement>> ELEMENTS = new WeakHashMap<LocalVectorDataSource, List<VectorElement>>();

    /** The elements now in the data source, in the order they were added. */
    public static List<VectorElement> elements(LocalVectorDataSource source) {
      synchronized (ELEMENTS) {
        return new ArrayList<VectorElement>(of(source));
      }
    }

    /** The elements of the given class in every data source. */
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

    private static List<VectorElement> of(LocalVectorDataSource source) {
      List<VectorElement> list = ELEMENTS.get(source);
      if (list == null) {
        list = new ArrayList<VectorElement>();
        ELEMENTS.put(source, list);
      }
      return list;
    }

    @Implementation
    protected static void LocalVectorDataSource_add(long ptr, LocalVectorDataSource source, long elemPtr, VectorElement elem) {
      synchronized (ELEMENTS) {
        if (elem != null) {
          of(source).add(elem);
        }
      }
    }

    @Implementation
    protected static boolean LocalVectorDataSource_remove(long ptr, LocalVectorDataSource source, long elemPtr, VectorElement elem) {
      synchronized (ELEMENTS) {
        return of(source).remove(elem);
      }
    }

    @Implementation
    protected static void LocalVectorDataSource_clear(long ptr, LocalVectorDataSource source) {
      synchronized (ELEMENTS) {
        ELEMENTS.remove(source);
      }
    }

    @Implementation
    protected static long LocalVectorDataSource_getAll(long ptr, LocalVectorDataSource source) {
      VectorElementVector all = new VectorElementVector();
      synchronized (ELEMENTS) {
        for (VectorElement e : of(source)) {
          all.add(e);
        }
      }
      return Handles.temp(all);
    }

    @Resetter
    public static void reset() {
      synchronized (ELEMENTS) {
        ELEMENTS.clear();
      }
    }
  }

  /** A layer's visibility (layers start visible). */
  @Implements(LayerModuleJNI.class)
  public static class LayerVisibility {
    @Implementation
    protected static void Layer_setVisible(long ptr, Layer layer, boolean visible) {
      Handles.put(ptr, "Visible", visible);
    }

    @Implementation
    protected static boolean Layer_isVisible(long ptr, Layer layer) {
      return !Boolean.FALSE.equals(Handles.value(ptr, "Visible"));
    }
  }
}
