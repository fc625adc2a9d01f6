// Stand-in server: the offline-map files that the app's offline.xml lists
// (/offline/<version>_<city>.map = vector map, /offline/<version>_<city>_w.map = imagery), built on
// first request from the seed (data/offline/cities.json: the cities offered, their centre and extent;
// a region of the same name gives the extent instead) and kept among the stored objects. Headers as
// garralin.tdtlibrary.offline.DownLoaded reads them (little-endian, fixed-width fields):
// - vector: VecMapInfo, 96 bytes: "TDTVMap" (8), file version (16), map version (16), city name
//   (32, GB2312), then floats centre latitude, longitude and bounds west, south, east, north;
//   after it the land-layer features inside the bounds, one "layer TAB code TAB name TAB WKT" line each (GB2312);
// - imagery: TileMapInfo, 744 bytes: "TDTM", file size, checksum of the body, map name (256 bytes
//   UTF-16LE, "<city>_img_w.map"), shorts min and max level, centre latitude and longitude as text
//   (32 each), map version (8); after it the region's MBTiles base map drawn by Tiles, if it has one.
// Each file is filled up with zero bytes to the size the seed gives the city (vecsize, imgsize: the sizes
// that offline.xml lists, so the app shows them in whole MB as for the real maps).
// The map engine stand-in reads no tile body.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.StandInServer.store;

public class OfflineMaps {

    static final Pattern NAME = Pattern.compile("(\\d{8})_([a-z]+)(_w)?\\.map");
    static final Charset GB = Charset.forName("GB2312");

    /** The offline-map file a request names (e.g. 20190101_chongqing_w.map), built if missing; null if no such city. */
    static synchronized File ensure(String rel) throws Exception {
        Matcher m = NAME.matcher(rel);
        if (!m.matches()) {
            return null;
        }
        File out = new File(store.objectDir, "offline/" + rel);
        if (out.isFile()) {
            return out;
        }
        JSONObject city = null;
        File list = new File(store.seed("offline"), "cities.json");
        for (Object o : JSON.parseArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8))) {
            if (m.group(2).equals(((JSONObject) o).getString("english"))) {
                city = (JSONObject) o;
            }
        }
        if (city == null) {
            return null;
        }
        JSONObject region = store.find("regions", "name", city.getString("name"));
        JSONObject ext = region != null && region.containsKey("xmin") ? region : city;
        byte[] data = m.group(3) == null ? vector(city, ext, m.group(1)) : imagery(city, region, m.group(1), m.group(2));
        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        StandInServer.log("offline map " + rel + ": " + data.length + " bytes");
        return out;
    }

    static byte[] vector(JSONObject city, JSONObject ext, String version) throws Exception {
        ByteBuffer h = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        h.put(field("TDTVMap", 8, GB)).put(field("1.0", 16, GB)).put(field(version, 16, GB)).put(field(city.getString("name"), 32, GB));
        h.putFloat(city.getFloatValue("y")).putFloat(city.getFloatValue("x"));
        h.putFloat(ext.getFloatValue("xmin")).putFloat(ext.getFloatValue("ymin")).putFloat(ext.getFloatValue("xmax")).putFloat(ext.getFloatValue("ymax"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.array());
        Geometry bounds = CloudApi.bbox(ext);
        for (JSONObject f : store.all("layers")) {
            if (CloudApi.read(f.getString("wkt")).intersects(bounds)) {
                out.write((f.getString("layer") + "\t" + f.getString("code") + "\t" + f.getString("name") + "\t" + f.getString("wkt") + "\n").getBytes(GB));
            }
        }
        return java.util.Arrays.copyOf(out.toByteArray(), Math.max(out.size(), city.getIntValue("vecsize")));
    }

    static byte[] imagery(JSONObject city, JSONObject region, String version, String english) throws Exception {
        File tiles = region == null ? null : Tiles.ensure(region.getString("code") + ".mbtiles");
        byte[] body = tiles == null ? new byte[0] : Files.readAllBytes(tiles.toPath());
        body = java.util.Arrays.copyOf(body, Math.max(body.length, city.getIntValue("imgsize") - 744));
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        ByteBuffer h = ByteBuffer.allocate(744).order(ByteOrder.LITTLE_ENDIAN);
        h.put("TDTM".getBytes(StandardCharsets.US_ASCII)).putInt(744 + body.length).putInt(sum);
        h.put(field(english + "_img_w.map", 256, StandardCharsets.UTF_16LE));
        h.putShort((short) city.getIntValue("level")).putShort((short) 16);
        h.put(field(city.getString("y"), 32, StandardCharsets.US_ASCII)).put(field(city.getString("x"), 32, StandardCharsets.US_ASCII));
        h.put(field(version, 8, StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.array());
        out.write(body);
        return out.toByteArray();
    }

    /** Text in a fixed-width field, NUL padded (cut to the width). */
    static byte[] field(String s, int width, Charset cs) {
        byte[] b = s.getBytes(cs);
        return java.util.Arrays.copyOf(b, width);
    }
}
