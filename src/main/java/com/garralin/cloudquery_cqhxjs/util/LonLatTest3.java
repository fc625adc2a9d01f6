/*
 * Solves the direct geodesic problem on an ellipsoid with Vincenty's iteration. It starts from a
 * longitude and latitude in degrees, an initial azimuth in degrees clockwise from north, and a
 * distance in the units of the axes (metres). It prints the end point and the final azimuth
 * instead of returning them. get runs one fixed case, and rad and deg convert between degrees and
 * radians.
 */
package com.garralin.cloudquery_cqhxjs.util;

public class LonLatTest3 {
    private double semiMajorAxis = 6378137.0D;
    private double semiMinorAxis = 6356752.3142D;
    private double flattening = 0.0033528106643315515D;

    private double deg(double rad) {
        return 180.0D * rad / 3.141592653589793D;
    }
    public static void get() {
        // Fixed case: start at 121.62486, 29.87816 and head due east (90 degrees) for 50 units.
        new LonLatTest3().computerThatLonLat(121.62486D, 29.87816D, 90.0D, 50.0D);
    }

    private double rad(double deg) {
        return 3.141592653589793D * deg / 180.0D;
    }

    public void computerThatLonLat(double longitude1, double latitude1, double azimuth1, double distance) {
        //Φ1
        latitude1 = rad(latitude1);
        // longitude1 stays in degrees because only the longitude difference L is computed in
        // radians; it is converted back and added at print time.
        azimuth1 = rad(azimuth1);

        double a = this.semiMajorAxis;
        double b = this.semiMinorAxis;
        double f = this.flattening;

        //约化纬度
        double tanU = (1.0D - f) * Math.tan(latitude1);
        // The cosine and sine of the reduced latitude come from its tangent through cos =
        // 1/sqrt(1+tan²), which avoids calling atan.
        double cosU1 = 1.0D / Math.sqrt(1.0D + tanU * tanU);    //cosU1
        double sinU1 = tanU * cosU1;                             //sinU1
        //方位角
        double sinAzimuth = Math.sin(azimuth1);       //sin(初始方位角)
        double cosAzimuth = Math.cos(azimuth1);       //cos(初始方位角)
        //σ1
        double syma1 = Math.atan2(tanU, cosAzimuth);
        //辅助球面上赤道的方位角
        double sinAlpha = cosU1 * sinAzimuth;
        double cosSquareAlpha = 1.0D - sinAlpha * sinAlpha;
        // u² = cos²α·(a²−b²)/b² feeds the series coefficients A and B below.
        double uSquare = cosSquareAlpha * (a * a - b * b) / (b * b);
        //系数A和B
        double A = 1.0D + uSquare / 16384.0D * (4096.0D + uSquare * (-768.0D + uSquare * (320.0D - 175.0D * uSquare)));
        double B = uSquare / 1024.0D * (256.0D + uSquare * (-128.0D + uSquare * (74.0D - 47.0D * uSquare)));
        //初始化值
        double cosSymaM = 0.0D;        //cos(2σm)
        double sinSyma = 0.0D;         //sin(σ)
        double cosSyma = 0.0D;         //cos(σ)
        // The first guess is the spherical arc length s/(bA), which is refined in the loop.
        double syma = distance / (b * A);
        double symaNext;
        // iterate σ until it converges
        for (double symai = 2.0D * Math.PI; Math.abs(syma - symai) > 1.e-12D; symai = syma, syma = symaNext) {
            cosSymaM = Math.cos(2.0D * syma1 + syma);
            sinSyma = Math.sin(syma);
            cosSyma = Math.cos(syma);
            // The new σ is s/(bA) plus the correction Δσ, which is computed from B and the current
            // σ.
            symaNext = B * sinSyma * (B / 4.0D * ((-1.0D + 2.0D * cosSymaM * cosSymaM) * cosSyma
                    - B / 6.0D * cosSymaM * (-3.0D + 4.0D * sinSyma * sinSyma) * (-3.0D + 4.0D * cosSymaM * cosSymaM)) + cosSymaM) + distance / (b * A);
        }
        //最终求解
        //Φ2
        double latitude2 = Math.atan2(sinU1 * cosSyma + cosU1 * sinSyma * cosAzimuth,
                (1.0D - f) *
                Math.sqrt(sinAlpha * sinAlpha + (sinU1 * sinSyma - cosU1 * cosSyma * cosAzimuth) * (sinU1 * sinSyma - cosU1 * cosSyma * cosAzimuth)));
        //λ
        double lamuda = Math.atan2(sinSyma * sinAzimuth,
                cosU1 * cosSyma - sinU1 * sinSyma * cosAzimuth);
        //C
        double C = f / 16.0D * cosSquareAlpha * (4.0D + f * (4.0D - cosSquareAlpha * 3.0D));
        //L
        double L = lamuda - (1.0D - C) * f * sinAlpha * (syma + C * sinSyma * (cosSymaM + C * cosSyma * (-1.0D + 2.0D * cosSymaM * cosSymaM)));
        //终点方位角α2
        double azimuth2 = Math.atan2(sinAlpha, -(sinU1 * sinSyma - cosU1 * cosSyma * cosAzimuth));
        // The final azimuth is printed in radians, unlike the coordinates.
        System.out.println(azimuth2);
        // Prints "longitude,latitude" in degrees.
        System.out.println(longitude1 + deg(L) + "," + deg(latitude2));
    }
}
