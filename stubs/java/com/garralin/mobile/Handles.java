/*
 * Stands in for the native map engine (libgarralin_mobile_sdk) behind the SWIG wrappers of
 * com.garralin.mobile: the table of the "native" objects that the handles (the long cPtr values)
 * point at. A handle names either a Peer (an object made by a new_X entry point, holding the values
 * its setters were given) or a Java-side value (MapPos, Color, ...) passed to or returned from an
 * entry point. Nothing here draws: rendering is left out of the stand-in.
 */
package com.garralin.mobile;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Handles {

	/** The state of one engine object: its class name, its Java wrapper and its property values. */
	public static final class Peer {
		public final String className;
		public final Map<String, Object> values = new HashMap<String, Object>();
		final Map<String, Long> ptrs = new HashMap<String, Long>();
		WeakReference<Object> director;
		int owners = 1;

		Peer(String className) {
			this.className = className;
		}
	}

	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static final Map<Long, WeakReference<Object>> refs = new HashMap<Long, WeakReference<Object>>();
	private static final Map<Long, Boolean> temps = new HashMap<Long, Boolean>();
	private static long next = 1;

	private Handles() {
	}

	/**
	 * Makes a new engine object of the given class. The constructor arguments are kept as "args",
	 * and the ones the engine reads back are kept under their property names (Pos, Poses, Holes,
	 * Geometry, Style, Color, Bitmap, DataSource, Projection), with the handle passed before each.
	 */
	public static synchronized long construct(String className, Object... args) {
		Peer p = new Peer(className);
		p.values.put("args", args);
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			String key = propertyOf(a);
			if (key != null) {
				p.values.put(key, a);
				if (i > 0 && args[i - 1] instanceof Long) {
					p.ptrs.put(key, (Long) args[i - 1]);
				}
			}
		}
		long h = next++;
		objects.put(h, p);
		return h;
	}

	private static String propertyOf(Object a) {
		if (a instanceof MapPos) {
			return "Pos";
		} else if (a instanceof MapPosVector) {
			return "Poses";
		} else if (a instanceof MapPosVectorVector) {
			return "Holes";
		} else if (a instanceof Geometry) {
			return "Geometry";
		} else if (a instanceof Color) {
			return "Color";
		} else if (a instanceof Bitmap) {
			return "Bitmap";
		} else if (a instanceof TileDataSource || a instanceof VectorDataSource) {
			return "DataSource";
		} else if (a instanceof Projection) {
			return "Projection";
		} else if (a != null && a.getClass().getName().startsWith("com.garralin.mobile.styles.") && a.getClass().getSimpleName().endsWith("Style")) {
			return "Style";
		}
		return null;
	}

	public static synchronized Peer peer(long h) {
		Object o = objects.get(h);
		return o instanceof Peer ? (Peer) o : null;
	}

	/** A handle for a Java-side value; the table does not keep the value alive. */
	public static synchronized long ref(Object o) {
		long h = next++;
		refs.put(h, new WeakReference<Object>(o));
		if ((h & 0x3fff) == 0) {
			for (Iterator<WeakReference<Object>> it = refs.values().iterator(); it.hasNext();) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
		}
		return h;
	}

	/** A handle for a value an entry point returns; the wrapper that takes it calls taken(). */
	public static synchronized long temp(Object o) {
		if (o == null) {
			return 0;
		}
		long h = next++;
		objects.put(h, o);
		temps.put(h, Boolean.TRUE);
		return h;
	}

	public static synchronized Object get(long h) {
		Object o = objects.get(h);
		if (o == null) {
			WeakReference<Object> r = refs.get(h);
			o = r == null ? null : r.get();
		}
		return o;
	}

	/** Called by a value wrapper once it has copied what a returned handle names. */
	public static synchronized void taken(long h) {
		if (temps.remove(h) != null) {
			objects.remove(h);
		}
	}

	/** delete_X: drops one owner; the object goes when none is left. */
	public static synchronized void release(long h) {
		Peer p = peer(h);
		if (p != null && --p.owners <= 0) {
			objects.remove(h);
		}
	}

	/** Links an engine object to its Java wrapper (director_connect, or a wrapper constructor). */
	public static synchronized void bind(long h, Object wrapper) {
		Peer p = peer(h);
		if (p != null && (p.director == null || p.director.get() == null)) {
			p.director = new WeakReference<Object>(wrapper);
		}
	}

	public static synchronized Object director(long h) {
		Peer p = peer(h);
		return p == null || p.director == null ? null : p.director.get();
	}

	public static synchronized String className(long h, String dflt) {
		Peer p = peer(h);
		return p == null ? dflt : p.className;
	}

	/** A setter: (ptr, object) pairs keep both, a single value is kept as it is. */
	public static synchronized void set(long h, String key, Object[] args) {
		Peer p = peer(h);
		if (p == null) {
			return;
		}
		if (key.equals("Pos") || key.equals("Poses") || key.equals("Geometry")) {
			// one shape: the others are worked out from the one set last
			p.values.remove("Pos");
			p.values.remove("Poses");
			p.values.remove("Geometry");
			p.ptrs.remove("Pos");
			p.ptrs.remove("Poses");
			p.ptrs.remove("Geometry");
		}
		if (args.length == 2 && args[0] instanceof Long && !(args[1] instanceof Number) && !(args[1] instanceof Boolean)) {
			p.values.put(key, args[1]);
			p.ptrs.put(key, (Long) args[0]);
		} else if (args.length == 1) {
			p.values.put(key, args[0]);
			p.ptrs.remove(key);
		} else {
			p.values.put(key, args);
		}
	}

	public static synchronized void put(long h, String key, Object value) {
		Peer p = peer(h);
		if (p != null) {
			p.values.put(key, value);
			p.ptrs.remove(key);
		}
	}

	public static synchronized Object value(long h, String key) {
		Peer p = peer(h);
		return p == null ? null : p.values.get(key);
	}

	/** A getter of an object: the handle it was set with (one more owner), or a handle for a Java value. */
	public static synchronized long ptr(long h, String key) {
		Peer p = peer(h);
		if (p == null) {
			return 0;
		}
		if (key.equals("Geometry")) {
			Geometry g = geometry(h);
			long gp = Geometry.getCPtr(g);
			Peer q = peer(gp);
			if (q != null) {
				q.owners++;
			}
			return gp;
		} else if (key.equals("Pos") || key.equals("CenterPos")) {
			return temp(pos(h));
		} else if (key.equals("Poses")) {
			return temp(poses(h));
		} else if (key.equals("Bounds")) {
			return temp(bounds(h));
		}
		Long ptr = p.ptrs.get(key);
		if (ptr != null && ptr != 0) {
			Peer q = peer(ptr);
			if (q != null) {
				q.owners++;
			}
			return ptr;
		}
		Object v = p.values.get(key);
		if (v instanceof Peer) {
			((Peer) v).owners++;
			for (Map.Entry<Long, Object> e : objects.entrySet()) {
				if (e.getValue() == v) {
					return e.getKey();
				}
			}
		}
		return v == null || v instanceof Number || v instanceof Boolean ? 0 : temp(v);
	}

	public static float getFloat(long h, String key) {
		Object v = value(h, key);
		return v instanceof Number ? ((Number) v).floatValue() : 0f;
	}

	public static double getDouble(long h, String key) {
		Object v = value(h, key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0d;
	}

	public static int getInt(long h, String key) {
		Object v = value(h, key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public static boolean getBoolean(long h, String key) {
		Object v = value(h, key);
		return v instanceof Boolean && (Boolean) v;
	}

	public static String getString(long h, String key) {
		Object v = value(h, key);
		return v == null ? "" : v.toString();
	}

	/** A style builder's buildStyle: a new style object holding the builder's values. */
	public static synchronized long build(long builder, String styleClass) {
		long h = construct(styleClass);
		Peer b = peer(builder);
		if (b != null) {
			Peer s = peer(h);
			s.values.putAll(b.values);
			s.ptrs.putAll(b.ptrs);
			s.values.remove("args");
		}
		return h;
	}

	// ---- shapes of elements and geometries (base projection coordinates)

	/** The geometry of an element or geometry object, made from its position(s) when none was set. */
	public static synchronized Geometry geometry(long h) {
		Peer p = peer(h);
		if (p == null) {
			return null;
		}
		Object g = p.values.get("Geometry");
		if (g instanceof Geometry) {
			return (Geometry) g;
		}
		Geometry made = null;
		Object pos = p.values.get("Pos");
		Object poses = p.values.get("Poses");
		if (pos instanceof MapPos) {
			made = new PointGeometry((MapPos) pos);
		} else if (poses instanceof MapPosVector) {
			if (p.className.contains("Polygon")) {
				Object holes = p.values.get("Holes");
				made = holes instanceof MapPosVectorVector ? new PolygonGeometry((MapPosVector) poses, (MapPosVectorVector) holes) : new PolygonGeometry((MapPosVector) poses);
			} else {
				made = new LineGeometry((MapPosVector) poses);
			}
		}
		if (made != null) {
			p.values.put("Geometry", made);
			p.ptrs.put("Geometry", Geometry.getCPtr(made));
		}
		return made;
	}

	/** The position of a point-like object, else the centre of its bounds. */
	public static synchronized MapPos pos(long h) {
		Peer p = peer(h);
		if (p == null) {
			return null;
		}
		Object pos = p.values.get("Pos");
		if (pos instanceof MapPos) {
			MapPos m = (MapPos) pos;
			return new MapPos(m.getX(), m.getY(), m.getZ());
		}
		MapBounds b = bounds(h);
		return b == null ? null : b.getCenter();
	}

	public static synchronized MapPosVector poses(long h) {
		Peer p = peer(h);
		if (p == null) {
			return null;
		}
		Object poses = p.values.get("Poses");
		if (poses instanceof MapPosVector) {
			return (MapPosVector) poses;
		}
		Object g = p.values.get("Geometry");
		if (g instanceof Geometry) {
			return poses(Geometry.getCPtr((Geometry) g));
		}
		Object pos = p.values.get("Pos");
		if (pos instanceof MapPos) {
			MapPosVector v = new MapPosVector();
			v.add((MapPos) pos);
			return v;
		}
		return null;
	}

	public static synchronized MapBounds bounds(long h) {
		Peer p = peer(h);
		if (p == null) {
			return null;
		}
		Object pos = p.values.get("Pos");
		if (pos instanceof MapPos) {
			return new MapBounds((MapPos) pos, (MapPos) pos);
		}
		MapPosVector v = poses(h);
		if (v == null || v.size() == 0) {
			return null;
		}
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < v.size(); i++) {
			MapPos m = v.get(i);
			minX = Math.min(minX, m.getX());
			minY = Math.min(minY, m.getY());
			maxX = Math.max(maxX, m.getX());
			maxY = Math.max(maxY, m.getY());
		}
		return new MapBounds(new MapPos(minX, minY), new MapPos(maxX, maxY));
	}

	// ---- projections

	/** Radius of the spherical Web Mercator projection (EPSG:3857), in metres. */
	public static final double EARTH_RADIUS = 6378137.0;

	/** WGS84 longitude/latitude (degrees) to Web Mercator metres, or back. */
	public static MapPos mercator(MapPos pos, boolean fromWgs84) {
		if (pos == null) {
			return new MapPos();
		}
		if (fromWgs84) {
			double lat = Math.max(-85.05112878, Math.min(85.05112878, pos.getY()));
			double x = EARTH_RADIUS * Math.toRadians(pos.getX());
			double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
			return new MapPos(x, y, pos.getZ());
		}
		double lon = Math.toDegrees(pos.getX() / EARTH_RADIUS);
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(pos.getY() / EARTH_RADIUS)) - Math.PI / 2);
		return new MapPos(lon, lat, pos.getZ());
	}

	/** Empties the table (a fresh engine), e.g. between tests. */
	public static synchronized void reset() {
		objects.clear();
		refs.clear();
		temps.clear();
	}
}
