package com.garralin.cloudquery_cqhxjs.gallery;

/**
 * Names the compass direction of an azimuth, as the camera screens show it.
 */
public class CompassUtil {

    /**
     * Eight 45-degree sectors centred on the compass points, for example 30 gives 东北 and 340
     * gives 正北. Angles outside 0 to 360 give 正北.
     */
    public static String toCompassDirection(double angle) {
        String symbol = "正北";
        if (angle >= 22.5 && angle < 67.5) {
            symbol = "东北";
        } else if (angle >= 67.5 && angle < 112.5) {
            symbol = "正东";
        } else if (angle >= 112.5 && angle < 157.5) {
            symbol = "东南";
        } else if (angle >= 157.5 && angle < 202.5) {
            symbol = "正南";
        } else if (angle >= 202.5 && angle < 247.5) {
            symbol = "西南";
        } else if (angle >= 247.5 && angle < 292.5) {
            symbol = "正西";
        } else if (angle >= 292.5 && angle < 337.5) {
            symbol = "西北";
        }
        return symbol;
    }
}
