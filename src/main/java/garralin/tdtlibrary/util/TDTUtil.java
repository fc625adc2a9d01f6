/*
 * Builds GeoPoint values from longitude and latitude input. The four show and hide methods have
 * empty bodies and do nothing when called.
 */
package garralin.tdtlibrary.util;

/**
 * 工具类
 */
public class TDTUtil {


    /**
     * 显示标注聚合
     */
    public static void showMark() {

    }

    /**
     * 隐藏标注聚合
     */
    public static void hiddenMark() {

    }

    /**
     * 显示收藏夹
     */
    public static void showFavorite() {

    }

    /**
     * 隐藏收藏夹
     */
    public static void hiddenFavorite() {

    }


    //根据经纬度
    public static GeoPoint createPoint(long lon, long lat) {
        // Arguments are whole degrees, scaled to microdegree ints with latitude passed first. For
        // example, (116, 39) becomes GeoPoint(39000000, 116000000).
        GeoPoint pt = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        return pt;
    }

    public static GeoPoint fromStr(String s) {

        GeoPoint pt = null;
        String lonlat = null;
        // Returns null for null or blank input, input without a comma, or input that does not
        // split into exactly two parts. For instance, "1," splits to one part because trailing
        // empty strings are dropped.
        if (s == null || s.trim().length() <= 0) {
            return pt;
        }
        if (s.contains(",")) {
            lonlat = s;
        } else {
            return pt;
        }
        String[] values = lonlat.split(",");
        if (values.length != 2) {
            return pt;
        }
        // Parts must already be integer microdegrees, such as "116400000,39900000", and are not
        // scaled here. Decimals or spaces throw NumberFormatException.
        int lon = Integer.valueOf(values[0]);
        int lat = Integer.valueOf(values[1]);
        pt = new GeoPoint(lat, lon);
        return pt;

    };
}
