// Stand-in for the map apps' coordinate services that navigation calls first: Baidu's
// /geoconv/v1/ (from=1 WGS-84 to=5 BD-09) and AMap's /v3/assistant/coordinate/convert (coordsys=gps,
// WGS-84 to GCJ-02); the settings cloudquery.baiduapi / cloudquery.amapapi point here. The published
// GCJ-02 offset formula and the GCJ-02 to BD-09 rotation, computed from the request's coordinates.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class CoordApi {

    static void register(Map<String, StandInServer.Api> r) {
        r.put("/geoconv/v1/", q -> {
            // Only the first pair is converted and the from and to parameters are ignored; Baidu's
            // service converts every pair in coords between the systems that from and to name.
            String[] c = q.s("coords").split("[,;]");
            double[] b = bd09(gcj02(Double.parseDouble(c[0]), Double.parseDouble(c[1])));
            JSONObject xy = new JSONObject(true);
            xy.put("x", b[0]);
            xy.put("y", b[1]);
            JSONObject o = new JSONObject(true);
            o.put("status", 0);
            o.put("result", StandInServer.arr(xy));
            return o;
        });
        r.put("/v3/assistant/coordinate/convert", q -> {
            // Only the first location is converted and coordsys is ignored; AMap converts every
            // "|"-separated location from the system that coordsys names.
            String[] c = q.s("locations").split("[,|]");
            double[] g = gcj02(Double.parseDouble(c[0]), Double.parseDouble(c[1]));
            JSONObject o = new JSONObject(true);
            o.put("status", "1");
            o.put("info", "ok");
            o.put("locations", String.format("%.6f,%.6f", g[0], g[1]));
            return o;
        });
    }

    /** WGS-84 to GCJ-02 (no offset outside China). */
    static double[] gcj02(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lon, lat};
        }
        double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lon + dLon, lat + dLat};
    }

    /** GCJ-02 to BD-09. */
    static double[] bd09(double[] g) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(g[0] * g[0] + g[1] * g[1]) + 0.00002 * Math.sin(g[1] * xPi);
        double theta = Math.atan2(g[1], g[0]) + 0.000003 * Math.cos(g[0] * xPi);
        return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
