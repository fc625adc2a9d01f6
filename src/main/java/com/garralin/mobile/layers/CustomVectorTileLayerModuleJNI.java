/*
 * Declares the JNI entry points through which a Java custom vector tile layer reads and changes
 * native state, with the native side doing all the work. Each instance call takes the native
 * object's address as a long, usually followed by the Java proxy itself. Pairs ending in _get and
 * _set read or write single native member fields directly: stroke and fill colour channels,
 * opacities, change flags, zoom, layer-name lists and the feature property key. The other methods
 * forward operations such as colouring data-source layers, toggling sublayers, highlighting
 * features and tuning render order and tile cache size. Object-valued results come back as native
 * addresses (long) rather than Java objects.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class CustomVectorTileLayerModuleJNI {
  /**
   * Creates the native layer from a data source and a decoder. Each object argument is passed
   * twice, as its native address and as its Java proxy. The returned long is the address of the
   * new native object.
   */
  public final static native long new_CustomVectorTileLayer(long jarg1, TileDataSource jarg2, long jarg3, VectorTileDecoder jarg4);
  /**
   * Releases the native object at the given address. Only an address is passed, so whoever owns
   * the object must call this at most once for it.
   */
  public final static native void delete_CustomVectorTileLayer(long jarg1);
  /**
   * Reads or writes a native boolean member directly, with no further logic on the Java side.
   */
  public final static native boolean CustomVectorTileLayer__fromStyleJson_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__fromStyleJson_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  /**
   * Stroke colour is held as three separate float channel fields plus a separate opacity float,
   * and each accessor reaches exactly one of them.
   */
  public final static native float CustomVectorTileLayer__strokeColorR_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__strokeColorR_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__strokeColorG_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__strokeColorG_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__strokeColorB_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__strokeColorB_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__strokeOpacity_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__strokeOpacity_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  /**
   * Flags stored beside the stroke colour and opacity values. Each setter writes only its own
   * field, so changing a colour channel through its float setter leaves the matching flag
   * unchanged unless that flag is set as well.
   */
  public final static native boolean CustomVectorTileLayer__bStrokeColorChange_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__bStrokeColorChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  public final static native boolean CustomVectorTileLayer__bStrokeOpacityChange_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__bStrokeOpacityChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  /**
   * Default fill colour and opacity mirror the stroke fields: one float per channel, and separate
   * flags below.
   */
  public final static native float CustomVectorTileLayer__defaultFillColorR_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__defaultFillColorR_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__defaultFillColorG_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__defaultFillColorG_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__defaultFillColorB_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__defaultFillColorB_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native float CustomVectorTileLayer__defaultFillOpacity_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__defaultFillOpacity_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native boolean CustomVectorTileLayer__bFillColorChange_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__bFillColorChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  public final static native boolean CustomVectorTileLayer__bFillOpacityChange_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__bFillOpacityChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  /**
   * The getter returns the address of a native string-list member rather than a Java list. The
   * setter receives a StringVector as both address and proxy.
   */
  public final static native long CustomVectorTileLayer__dataSourceLayersName_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__dataSourceLayersName_set(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, StringVector jarg2_);
  public final static native float CustomVectorTileLayer__fZoom_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__fZoom_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  /**
   * The fill-colour map crosses the boundary only as a raw address, in both directions; this class
   * declares no Java type for it.
   */
  public final static native long CustomVectorTileLayer__dataSourceLayerFillColorMap_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__dataSourceLayerFillColorMap_set(long jarg1, CustomVectorTileLayer jarg1_, long jarg2);
  /**
   * An int index and a String key are exposed as separate fields. The String is converted across
   * the JNI boundary on every get and set.
   */
  public final static native int CustomVectorTileLayer__featurePropertyKeyIndex_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__featurePropertyKeyIndex_set(long jarg1, CustomVectorTileLayer jarg1_, int jarg2);
  public final static native String CustomVectorTileLayer__featurePropertyKey_get(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer__featurePropertyKey_set(long jarg1, CustomVectorTileLayer jarg1_, String jarg2);
  /**
   * These setters name the target data-source layer by string and pass colour values as separate
   * floats. The fill variant also takes a second string and four floats, where the stroke variant
   * takes three.
   */
  public final static native void CustomVectorTileLayer_setDataSourceLayerStrokeColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, float jarg3, float jarg4, float jarg5);
  public final static native void CustomVectorTileLayer_setDataSourceLayerStrokeOpacity(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, float jarg3);
  public final static native void CustomVectorTileLayer_setDataSourceLayerFillColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, String jarg3, float jarg4, float jarg5, float jarg6, float jarg7);
  /**
   * Name queries return addresses of native lists. The sublayer and property-name variants are
   * each keyed by one string argument.
   */
  public final static native long CustomVectorTileLayer_getDataSourceLayersName(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native long CustomVectorTileLayer_getDataSourceSubLayersName(long jarg1, CustomVectorTileLayer jarg1_, String jarg2);
  public final static native long CustomVectorTileLayer_getDataSourceLayerPropertyNames(long jarg1, CustomVectorTileLayer jarg1_, String jarg2);
  /**
   * Colour lookup by two strings returns an address. The Inner variant takes an extra address
   * alongside the same two strings and returns a boolean instead.
   */
  public final static native long CustomVectorTileLayer_getDataSourceLayerColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, String jarg3);
  public final static native boolean CustomVectorTileLayer_getDataSourceLayerColorInner(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, String jarg3, long jarg3_);
  /**
   * Takes a string vector and a boolean vector, each passed as address and proxy.
   */
  public final static native void CustomVectorTileLayer_showSubLayers(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, StringVector jarg2_, long jarg3, BoolVector jarg3_);
  /**
   * Building and label render orders are plain ints with one getter and one setter each.
   */
  public final static native void CustomVectorTileLayer_setBuildingRenderOrder(long jarg1, CustomVectorTileLayer jarg1_, int jarg2);
  public final static native int CustomVectorTileLayer_getBuildingRenderOrder(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer_setLabelRenderOrder(long jarg1, CustomVectorTileLayer jarg1_, int jarg2);
  public final static native int CustomVectorTileLayer_getLabelRenderOrder(long jarg1, CustomVectorTileLayer jarg1_);
  /**
   * Maps this layer's native address to its address seen as the base type. In C++ a derived
   * address and its base address need not be equal, which is why this conversion is done natively.
   */
  public final static native long CustomVectorTileLayer_SWIGSmartPtrUpcast(long jarg1);
  /**
   * The listener is set as address plus proxy but read back only as an address.
   */
  public final static native void CustomVectorTileLayer_setVectorTileEventListener(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, VectorTileEventListener jarg2_);
  public final static native long CustomVectorTileLayer_getVectorTileEventListener(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native long CustomVectorTileLayer_getTileDecoder(long jarg1, CustomVectorTileLayer jarg1_);
  /**
   * Selection styling is split into separate calls for availability, stroke colour, width and
   * opacity, and fill colour and opacity. Each colour call takes three floats.
   */
  public final static native void CustomVectorTileLayer_setSelectedAvailable(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2);
  public final static native void CustomVectorTileLayer_setSelectedStrokeColor(long jarg1, CustomVectorTileLayer jarg1_, float jarg2, float jarg3, float jarg4);
  public final static native void CustomVectorTileLayer_setSelectedStrokeWidth(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native void CustomVectorTileLayer_setSelectedStrokeOpacity(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  public final static native void CustomVectorTileLayer_setSelectedFillColor(long jarg1, CustomVectorTileLayer jarg1_, float jarg2, float jarg3, float jarg4);
  public final static native void CustomVectorTileLayer_setSelectedFillOpacity(long jarg1, CustomVectorTileLayer jarg1_, float jarg2);
  /**
   * Highlights a feature identified by an int and a string. clearHighLight takes no arguments
   * beyond the layer.
   */
  public final static native void CustomVectorTileLayer_highLightFeature(long jarg1, CustomVectorTileLayer jarg1_, int jarg2, String jarg3);
  public final static native void CustomVectorTileLayer_clearHighLight(long jarg1, CustomVectorTileLayer jarg1_);
  /**
   * Tile cache capacity crosses the boundary as a long in both directions.
   */
  public final static native long CustomVectorTileLayer_getTileCacheCapacity(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native void CustomVectorTileLayer_setTileCacheCapacity(long jarg1, CustomVectorTileLayer jarg1_, long jarg2);
  /**
   * Returns the native runtime class name and any Java object bound to the native instance.
   * Polymorphic factories such as EditableVectorLayer.swigCreatePolymorphicInstance use these to
   * choose or reuse a proxy.
   */
  public final static native String CustomVectorTileLayer_swigGetClassName(long jarg1, CustomVectorTileLayer jarg1_);
  public final static native Object CustomVectorTileLayer_swigGetDirectorObject(long jarg1, CustomVectorTileLayer jarg1_);
}
