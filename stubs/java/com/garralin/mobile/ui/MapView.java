/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the map view. The engine's renderer is not part of this stand-in, so the view draws no tiles or
 * elements; it keeps what the app gives it (options, layers, listeners) and the camera (focus
 * position, zoom, rotation, tilt), turns taps, drags and pinches into camera moves, element picks and map clicks,
 * and converts between screen and map positions (Web Mercator, 256-pixel tiles per density unit).
 * Camera setters are reported to the map listener once afterwards, as the engine's render loop does; a finger's
 * move reports as it goes.
 */
package com.garralin.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import com.garralin.mobile.Handles;
import com.garralin.mobile.components.Layers;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.MapRenderer;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import java.util.ArrayList;
import java.util.List;

public class MapView extends SurfaceView {
  /** Half the width of the Web Mercator world in metres. */
  private static final double HALF_WORLD = Math.PI * 6378137.0;

  private final Options options;
  private final Layers layers;
  private final MapRenderer mapRenderer;
  private final List<Layer> layerList = new ArrayList<Layer>();
  private MapEventListener mapEventListener;

  private MapPos focusPos = new MapPos(0, 0);
  private float zoom = 0;
  private float rotation = 0;
  private float tilt = 90;

  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  private boolean moved;

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    long projPtr = Handles.construct("Projection");
    Projection projection = new Projection(projPtr, true);
    Handles.bind(projPtr, projection);
    long optionsPtr = Handles.construct("Options");
    options = new Options(optionsPtr, true);
    Handles.set(optionsPtr, "BaseProjection", new Object[] {projPtr, projection});
    Handles.put(optionsPtr, "ZoomRange", new MapRange(0, 24));
    Handles.put(optionsPtr, "TiltRange", new MapRange(30, 90));
    Handles.put(optionsPtr, "DPI", context.getResources().getDisplayMetrics().densityDpi);
    layers = new Layers(Handles.construct("Layers"), true) {
      @Override
      public void add(Layer layer) {
        synchronized (layerList) {
          if (layer != null && !layerList.contains(layer)) {
            layerList.add(layer);
          }
        }
      }

      @Override
      public void insert(int index, Layer layer) {
        synchronized (layerList) {
          layerList.remove(layer);
          layerList.add(Math.max(0, Math.min(index, layerList.size())), layer);
        }
      }

      @Override
      public boolean remove(Layer layer) {
        synchronized (layerList) {
          return layerList.remove(layer);
        }
      }

      @Override
      public void clear() {
        synchronized (layerList) {
          layerList.clear();
        }
      }

      @Override
      public int count() {
        synchronized (layerList) {
          return layerList.size();
        }
      }

      @Override
      public Layer get(int index) {
        synchronized (layerList) {
          return layerList.get(index);
        }
      }
    };
    mapRenderer = new MapRenderer(Handles.construct("MapRenderer"), true) {
      @Override
      public void captureRendering(RendererCaptureListener listener, boolean waitWhileUpdating) {
        if (listener != null) {
          listener.onMapRendered(capture());
        }
      }

      @Override
      public void requestRedraw() {
        postInvalidate();
      }
    };
    if (!isInEditMode()) {
      initGestures(context);
    }
    setWillNotDraw(false);
    gridPaint.setColor(0xffc8c8c8);
    gridPaint.setStrokeWidth(1f);
  }

  private final android.graphics.Paint gridPaint = new android.graphics.Paint();

  /** No tiles are drawn by the stand-in: a light ground with the tile grid of the current zoom, so moves show. */
  @Override
  protected void onDraw(android.graphics.Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(0xffeeeeee);
    double mpp = metresPerPixel();
    double tile = 2 * HALF_WORLD / Math.pow(2, Math.floor(zoom));
    double step = tile / mpp;
    if (step < 8) {
      return;
    }
    double x0 = (getWidth() / 2.0 - ((focusPos.getX() + HALF_WORLD) % tile) / mpp) % step;
    double y0 = (getHeight() / 2.0 + ((focusPos.getY() + HALF_WORLD) % tile) / mpp) % step;
    canvas.save();
    canvas.rotate(-rotation, getWidth() / 2f, getHeight() / 2f);
    int d = Math.max(getWidth(), getHeight());
    for (double x = x0 - d; x < getWidth() + d; x += step) {
      canvas.drawLine((float) x, -d, (float) x, getHeight() + d, gridPaint);
    }
    for (double y = y0 - d; y < getHeight() + d; y += step) {
      canvas.drawLine(-d, (float) y, getWidth() + d, (float) y, gridPaint);
    }
    canvas.restore();
  }

  public Options getOptions() {
    return options;
  }

  public Layers getLayers() {
    return layers;
  }

  /** The layers in drawing order (a copy). */
  public List<Layer> getLayerList() {
    synchronized (layerList) {
      return new ArrayList<Layer>(layerList);
    }
  }

  public MapRenderer getMapRenderer() {
    return mapRenderer;
  }

  public MapEventListener getMapEventListener() {
    return mapEventListener;
  }

  public void setMapEventListener(MapEventListener listener) {
    mapEventListener = listener;
  }

  public MapPos getFocusPos() {
    return new MapPos(focusPos.getX(), focusPos.getY(), focusPos.getZ());
  }

  /** Moves the camera to pos (base projection); durationSeconds is the animation time. */
  public void setFocusPos(MapPos pos, float durationSeconds) {
    if (pos == null) {
      return;
    }
    focusPos = new MapPos(pos.getX(), pos.getY(), pos.getZ());
    cameraChanged();
  }

  public float getZoom() {
    return zoom;
  }

  public void setZoom(float zoom, float durationSeconds) {
    this.zoom = clampZoom(zoom);
    cameraChanged();
  }

  /** Zooms while keeping targetPos where it is on the screen. */
  public void setZoom(float zoom, MapPos targetPos, float durationSeconds) {
    ScreenPos before = mapToScreen(targetPos);
    this.zoom = clampZoom(zoom);
    MapPos after = screenToMap(before);
    focusPos = new MapPos(focusPos.getX() + targetPos.getX() - after.getX(), focusPos.getY() + targetPos.getY() - after.getY());
    cameraChanged();
  }

  public void zoom(float deltaZoom, float durationSeconds) {
    setZoom(zoom + deltaZoom, durationSeconds);
  }

  public float getMapRotation() {
    return rotation;
  }

  public void setMapRotation(float rotation, float durationSeconds) {
    this.rotation = normaliseAngle(rotation);
    cameraChanged();
  }

  public void rotate(float deltaAngle, float durationSeconds) {
    setMapRotation(rotation + deltaAngle, durationSeconds);
  }

  public float getTilt() {
    return tilt;
  }

  public void setTilt(float tilt, float durationSeconds) {
    Object range = Handles.value(Options.getCPtr(options), "TiltRange");
    float min = range instanceof MapRange ? ((MapRange) range).getMin() : 30;
    float max = range instanceof MapRange ? ((MapRange) range).getMax() : 90;
    this.tilt = Math.max(min, Math.min(max, tilt));
    cameraChanged();
  }

  public void tilt(float deltaTilt, float durationSeconds) {
    setTilt(tilt + deltaTilt, durationSeconds);
  }

  public void pan(MapVec deltaPos, float durationSeconds) {
    focusPos = new MapPos(focusPos.getX() + deltaPos.getX(), focusPos.getY() + deltaPos.getY(), focusPos.getZ());
    cameraChanged();
  }

  /**
   * Moves and zooms the camera so that mapBounds (base projection) fills screenBounds of the view.
   * With integerZoom the zoom is rounded down to a whole level.
   */
  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
    float width = Math.max(1f, screenBounds.getWidth());
    float height = Math.max(1f, screenBounds.getHeight());
    MapPos min = mapBounds.getMin();
    MapPos max = mapBounds.getMax();
    double metresPerPixel = Math.max((max.getX() - min.getX()) / width, (max.getY() - min.getY()) / height);
    float newZoom = metresPerPixel <= 0 ? clampZoom(24) : (float) (Math.log(2 * HALF_WORLD / (tileSize() * metresPerPixel)) / Math.log(2));
    if (integerZoom) {
      newZoom = (float) Math.floor(newZoom);
    }
    zoom = clampZoom(newZoom);
    double mpp = metresPerPixel();
    MapPos center = mapBounds.getCenter();
    ScreenPos sMin = screenBounds.getMin();
    ScreenPos sMax = screenBounds.getMax();
    double dx = (sMin.getX() + sMax.getX()) / 2 - viewWidth() / 2.0;
    double dy = (sMin.getY() + sMax.getY()) / 2 - viewHeight() / 2.0;
    focusPos = new MapPos(center.getX() - dx * mpp, center.getY() + dy * mpp);
    cameraChanged();
  }

  /**
   * Sets the whole camera at once (FlyControl's keyframes): pos in WGS84 longitude/latitude, then
   * zoom, rotation and tilt.
   */
  public void setCameraPos(MapPos pos, float zoom, float rotation, float tilt, float durationSeconds) {
    focusPos = Handles.mercator(pos, true);
    this.zoom = clampZoom(zoom);
    this.rotation = normaliseAngle(rotation);
    this.tilt = Math.max(30, Math.min(90, tilt));
    cameraChanged();
  }

  /** The map position (base projection) under a point of the view. */
  public MapPos screenToMap(ScreenPos screenPos) {
    double mpp = metresPerPixel();
    double dx = screenPos.getX() - viewWidth() / 2.0;
    double dy = viewHeight() / 2.0 - screenPos.getY();
    double a = Math.toRadians(rotation);
    double rx = dx * Math.cos(a) - dy * Math.sin(a);
    double ry = dx * Math.sin(a) + dy * Math.cos(a);
    return new MapPos(focusPos.getX() + rx * mpp, focusPos.getY() + ry * mpp);
  }

  /** The point of the view where a map position (base projection) is shown. */
  public ScreenPos mapToScreen(MapPos mapPos) {
    double mpp = metresPerPixel();
    double rx = (mapPos.getX() - focusPos.getX()) / mpp;
    double ry = (mapPos.getY() - focusPos.getY()) / mpp;
    double a = -Math.toRadians(rotation);
    double dx = rx * Math.cos(a) - ry * Math.sin(a);
    double dy = rx * Math.sin(a) + ry * Math.cos(a);
    return new ScreenPos((float) (viewWidth() / 2.0 + dx), (float) (viewHeight() / 2.0 - dy));
  }

  public void onResume() {
  }

  public void onPause() {
  }

  // ---- camera helpers

  private float tileSize() {
    return 256f * getResources().getDisplayMetrics().density;
  }

  private double metresPerPixel() {
    return 2 * HALF_WORLD / (tileSize() * Math.pow(2, zoom));
  }

  private int viewWidth() {
    return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
  }

  private int viewHeight() {
    return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
  }

  private float clampZoom(float z) {
    Object range = Handles.value(Options.getCPtr(options), "ZoomRange");
    if (range instanceof MapRange) {
      z = Math.max(((MapRange) range).getMin(), Math.min(((MapRange) range).getMax(), z));
    }
    return z;
  }

  private static float normaliseAngle(float a) {
    a = a % 360f;
    if (a > 180f) {
      a -= 360f;
    } else if (a <= -180f) {
      a += 360f;
    }
    return a;
  }

  private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
  private boolean reportPending;

  /** As the engine's render loop: the camera changes made in one go are reported once, after them, on the main looper. */
  private final Runnable report = new Runnable() {
    @Override
    public void run() {
      synchronized (MapView.this) {
        reportPending = false;
      }
      MapEventListener l = mapEventListener;
      if (l != null) {
        l.onMapMoved();
        l.onMapStable();
        l.onMapIdle();
      }
    }
  };

  private void cameraChanged() {
    postInvalidate();
    synchronized (this) {
      if (reportPending) {
        return;
      }
      reportPending = true;
    }
    mainHandler.post(report);
  }

  /** The picture of the view (the renderer is not part of the stand-in: its background colour). */
  private Bitmap capture() {
    int w = Math.max(1, viewWidth());
    int h = Math.max(1, viewHeight());
    Object bg = Handles.value(Options.getCPtr(options), "BackgroundColor");
    int argb = bg instanceof com.garralin.mobile.graphics.Color ? ((com.garralin.mobile.graphics.Color) bg).getARGB() : 0xffe6e6e6;
    int[] pixels = new int[w * h];
    java.util.Arrays.fill(pixels, argb);
    return new Bitmap(w, h, pixels);
  }

  // ---- touch: taps become map clicks, drags pan, pinches zoom

  private void initGestures(Context context) {
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        click(ClickType.CLICK_TYPE_SINGLE, e);
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        click(ClickType.CLICK_TYPE_DOUBLE, e);
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        click(ClickType.CLICK_TYPE_LONG, e);
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MapPos a = screenToMap(new ScreenPos(0, 0));
        MapPos b = screenToMap(new ScreenPos(distanceX, distanceY));
        focusPos = new MapPos(focusPos.getX() + b.getX() - a.getX(), focusPos.getY() + b.getY() - a.getY());
        moved = true;
        invalidate();
        MapEventListener l = mapEventListener;
        if (l != null) {
          l.onMapMoved();
        }
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        MapPos target = screenToMap(new ScreenPos(detector.getFocusX(), detector.getFocusY()));
        ScreenPos before = mapToScreen(target);
        zoom = clampZoom(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
        MapPos after = screenToMap(before);
        focusPos = new MapPos(focusPos.getX() + target.getX() - after.getX(), focusPos.getY() + target.getY() - after.getY());
        moved = true;
        invalidate();
        MapEventListener l = mapEventListener;
        if (l != null) {
          l.onMapMoved();
        }
        return true;
      }
    });
  }

  /**
   * As the engine: the elements under the tap go to their layer's element listener, the top layer first and,
   * in a layer, the element added last first (haveMoreSelected while more of that layer lie under it), until a
   * listener handles the click; a click that no element listener handles goes to the map listener.
   */
  private void click(ClickType type, MotionEvent e) {
    MapPos pos = screenToMap(new ScreenPos(e.getX(), e.getY()));
    List<Layer> list = getLayerList();
    for (int i = list.size() - 1; i >= 0; i--) {
      if (list.get(i) instanceof VectorLayer && list.get(i).isVisible() && pick((VectorLayer) list.get(i), type, pos, e.getX(), e.getY())) {
        return;
      }
    }
    MapEventListener l = mapEventListener;
    if (l != null) {
      l.onMapClicked(new MapClickInfo(type, pos));
    }
  }

  private boolean pick(VectorLayer layer, ClickType type, MapPos pos, float x, float y) {
    if (layer.getVectorElementEventListener() == null || !(layer.getDataSource() instanceof LocalVectorDataSource)) {
      return false;
    }
    VectorElementVector all = ((LocalVectorDataSource) layer.getDataSource()).getAll();
    List<VectorElement> hits = new ArrayList<VectorElement>();
    for (int i = (int) all.size() - 1; i >= 0; i--) {
      if (all.get(i).isVisible() && hit(all.get(i), x, y)) {
        hits.add(all.get(i));
      }
    }
    for (int i = 0; i < hits.size(); i++) {
      if (layer.dispatchClick(new VectorElementClickInfo(type, pos, hits.get(i), layer, i < hits.size() - 1))) {
        return true;
      }
    }
    return false;
  }

  /** Inside a polygon's outline, else within a finger's reach (12 dp) of a point or a line's segment. */
  private boolean hit(VectorElement element, float x, float y) {
    MapPosVector poses = Handles.poses(VectorElement.getCPtr(element));
    int n = poses == null ? 0 : (int) poses.size();
    float[] px = new float[n], py = new float[n];
    for (int i = 0; i < n; i++) {
      ScreenPos s = mapToScreen(poses.get(i));
      px[i] = s.getX();
      py[i] = s.getY();
    }
    if (element instanceof Polygon && n > 2) {
      boolean inside = false;
      for (int i = 0, j = n - 1; i < n; j = i++) {
        if ((py[i] > y) != (py[j] > y) && x < (px[j] - px[i]) * (y - py[i]) / (py[j] - py[i]) + px[i]) {
          inside = !inside;
        }
      }
      return inside;
    }
    double reach = 12 * getResources().getDisplayMetrics().density;
    for (int i = 0; i < n; i++) {
      int j = i + 1 < n ? i + 1 : i;
      double dx = px[j] - px[i], dy = py[j] - py[i];
      double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - px[i]) * dx + (y - py[i]) * dy) / (dx * dx + dy * dy)));
      if (Math.hypot(x - px[i] - t * dx, y - py[i] - t * dy) <= reach) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (gestureDetector == null) {
      return super.onTouchEvent(event);
    }
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
      moved = false;
      MapEventListener l = mapEventListener;
      if (l != null) {
        l.onMapStable();
        l.onMapIdle();
      }
    }
    return true;
  }
}
