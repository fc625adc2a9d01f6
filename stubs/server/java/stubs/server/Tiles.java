// Stand-in server: offline base-map tiles - an MBTiles file per region (metadata and
// tiles tables, TMS rows, PNG tiles), drawn from the land layers of the seed data with the colours
// of tables/styles.json, built on first request and kept among the stored objects.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.StandInServer.store;

public class Tiles {

    static final Pattern KEY = Pattern.compile("(?:.*/)?(\\d{6,12})\\.mbtiles");

    /** The MBTiles file an object key or offline path names (e.g. mbtiles/500106.mbtiles), built if missing. */
    static synchronized File ensure(String key) throws Exception {
        Matcher m = KEY.matcher(key);
        if (!m.matches()) {
            return null;
        }
        JSONObject reg = store.find("regions", "code", m.group(1));
        if (reg == null) {
            return null;
        }
        File out = new File(store.objectDir, "mbtiles/" + reg.getString("code") + ".mbtiles");
        if (out.isFile()) {
            return out;
        }
        System.setProperty("java.awt.headless", "true");
        Envelope area = CloudApi.bbox(reg).getEnvelopeInternal();
        Envelope data = new Envelope();
        List<JSONObject> layers = store.where("layers", f -> store.find("styles", "code", f.getString("code")) != null);
        for (JSONObject f : layers) {
            data.expandToInclude(CloudApi.read(f.getString("wkt")).getEnvelopeInternal());
        }
        Envelope cover = area.intersection(data);
        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        Files.deleteIfExists(tmp.toPath());
        int count = 0;
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + tmp.getAbsolutePath())) {
            TaskPackage.exec(db, "CREATE TABLE metadata (name TEXT, value TEXT)");
            TaskPackage.exec(db, "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            TaskPackage.exec(db, "CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row)");
            String[][] meta = {{"name", reg.getString("name")}, {"type", "baselayer"}, {"version", "1"}, {"format", "png"},
                    {"description", "土地利用现状 " + reg.getString("name")}, {"minzoom", "12"}, {"maxzoom", "16"},
                    {"bounds", cover.getMinX() + "," + cover.getMinY() + "," + cover.getMaxX() + "," + cover.getMaxY()}};
            for (String[] kv : meta) {
                TaskPackage.insert(db, "metadata", kv[0], kv[1]);
            }
            for (int z = 12; z <= 16 && !cover.isNull(); z++) {
                int x0 = tx(cover.getMinX(), z), x1 = tx(cover.getMaxX(), z);
                int y0 = ty(cover.getMaxY(), z), y1 = ty(cover.getMinY(), z);
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        byte[] png = tile(layers, z, x, y);
                        if (png != null) {
                            TaskPackage.insert(db, "tiles", z, x, (1 << z) - 1 - y, png);
                            count++;
                        }
                    }
                }
            }
        }
        Files.move(tmp.toPath(), out.toPath());
        StandInServer.log("offline tiles " + out.getName() + ": " + count + " tiles");
        return out;
    }

    static int tx(double lon, int z) {
        return (int) Math.floor((lon + 180) / 360 * (1 << z));
    }

    static int ty(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    /** Pixel position (0..256) inside tile x,y of zoom z. */
    static double px(double lon, int z, int x) {
        return ((lon + 180) / 360 * (1 << z) - x) * 256;
    }

    static double py(double lat, int z, int y) {
        double r = Math.toRadians(lat);
        return ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z) - y) * 256;
    }

    static byte[] tile(List<JSONObject> layers, int z, int x, int y) throws Exception {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean drawn = false;
        double w = x * 360.0 / (1 << z) - 180, e = (x + 1) * 360.0 / (1 << z) - 180;
        for (JSONObject f : layers) {
            JSONObject style = store.find("styles", "code", f.getString("code"));
            Geometry geom = CloudApi.read(f.getString("wkt"));
            Envelope env = geom.getEnvelopeInternal();
            if (env.getMaxX() < w || env.getMinX() > e) {
                continue;
            }
            for (int i = 0; i < geom.getNumGeometries(); i++) {
                if (!(geom.getGeometryN(i) instanceof Polygon)) {
                    continue;
                }
                Path2D path = new Path2D.Double();
                Coordinate[] cs = ((Polygon) geom.getGeometryN(i)).getExteriorRing().getCoordinates();
                for (int k = 0; k < cs.length; k++) {
                    double sx = px(cs[k].x, z, x), sy = py(cs[k].y, z, y);
                    if (k == 0) {
                        path.moveTo(sx, sy);
                    } else {
                        path.lineTo(sx, sy);
                    }
                }
                path.closePath();
                if (!path.intersects(0, 0, 256, 256)) {
                    continue;
                }
                Color c = Color.decode(style.getString("color"));
                if (style.getBooleanValue("outline")) {
                    g.setColor(c);
                    g.setStroke(new BasicStroke(2f));
                    g.draw(path);
                } else {
                    g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 200));
                    g.fill(path);
                    g.setColor(new Color(90, 90, 90, 160));
                    g.setStroke(new BasicStroke(1f));
                    g.draw(path);
                }
                drawn = true;
            }
        }
        g.dispose();
        if (!drawn) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
