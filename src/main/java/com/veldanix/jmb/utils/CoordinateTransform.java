/*
 * Converts latitude/longitude pairs between WGS84, GCJ02 and BD09. WGS84 to GCJ02 adds offsets
 * from two polynomial-and-sine series, turns them from distance into degrees with the ellipsoid
 * constants, and skips points outside a fixed box. GCJ02 and BD09 convert by a small polar
 * perturbation plus a constant shift, and GCJ02 to WGS84 is only approximated. Every method takes
 * and returns latitude first, and the BD09/WGS84 methods chain the single steps.
 */
package com.veldanix.jmb.utils;

import java.util.Locale;

/**
 * 地图坐标系工具类，支持WGS84，GCJ02，BD09三种坐标类型互转
 *
 * 三种坐标系类型的说明:
 * 1. WGS84: GPS设备原始采集的坐标
 * 2. GCJ02: 火星坐标（高德地图坐标）
 * 3. BD09: 百度地图坐标
 *
 */
public class CoordinateTransform {
    public static double PI = 3.141592653589793D;
    public static double X_PI = 52.35987755982988D;

    // 椭球长半轴与偏心率平方
    public static double SEMI_MAJOR_AXIS = 6378245.0D;
    public static double ECCENTRICITY_SQUARED = 0.006693421622965943D;

    /**
     * Callers pass coordinates already shifted by 105 and 35, and abs keeps the square root
     * defined west of that shift. wgs84ToGcj02 divides the sum by an Earth radius to get degrees.
     */
    public static double transformLat(double lon, double lat) {
        double ret = -100.0D + 2.0D * lon + 3.0D * lat + 0.2D * lat * lat + 0.1D * lon * lat + 0.2D * Math.sqrt(Math.abs(lon));
        ret += (20.0D * Math.sin(6.0D * lon * PI) + 20.0D * Math.sin(2.0D * lon * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(lat * PI) + 40.0D * Math.sin(lat / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(lat / 12.0D * PI) + 320.0D * Math.sin(lat * PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    /**
     * Same shape as transformLat, but every sine term depends only on the shifted longitude; the
     * result becomes the east–west offset.
     */
    public static double transformLng(double lon, double lat) {
        double ret = 300.0D + lon + 2.0D * lat + 0.1D * lon * lon + 0.1D * lon * lat + 0.1D * Math.sqrt(Math.abs(lon));
        ret += (20.0D * Math.sin(6.0D * lon * PI) + 20.0D * Math.sin(2.0D * lon * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(lon * PI) + 40.0D * Math.sin(lon / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(lon / 12.0D * PI) + 300.0D * Math.sin(lon / 30.0D * PI)) * 2.0D / 3.0D;
        return ret;
    }

    /**
     * 84 to 火星坐标系 (GPS->高德)
     */
    public static double[] wgs84ToGcj02(double lat, double lon) {
        // Example: lat 51.5, lon -0.1 has lon below 72.004 and comes back unchanged, while lat
        // 39.9, lon 116.4 falls inside and gets offsets.
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        } else {
            double dLat = transformLat(lon - 105, lat - 35);
            double dLon = transformLng(lon - 105, lat - 35);
            double radLat = lat / 180 * PI;
            double magic = Math.sin(radLat);
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // magic * sqrtMagic is (1 - ECCENTRICITY_SQUARED·sin²φ)^1.5, so this divisor is the
            // meridian radius of curvature times PI/180, turning the distance into degrees of
            // latitude.
            dLat = (dLat * 180) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
            // The prime-vertical radius times cos(latitude) is the radius of the parallel, so the
            // same distance spans more degrees of longitude farther north.
            dLon = (dLon * 180) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
            double mgLat = lat + dLat;
            double mgLon = lon + dLon;
            return new double[]{mgLat, mgLon};
        }
    }

    /**
     * Same steps as wgs84ToGcj02; wgs84ToBd09 calls this one.
     */
    public static double[] wgs84ToGcj02Alt(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        } else {
            double dLat = transformLat(lon - 105.0D, lat - 35.0D);
            double dLon = transformLng(lon - 105.0D, lat - 35.0D);
            double radLat = lat / 180.0D * PI;
            double magic = Math.sin(radLat);
            magic = 1.0D - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = dLat * 180.0D / (SEMI_MAJOR_AXIS * (1.0D - ECCENTRICITY_SQUARED) / (magic * sqrtMagic) * PI);
            dLon = dLon * 180.0D / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
            double mgLat = lat + dLat;
            double mgLon = lon + dLon;
            return new double[]{mgLat, mgLon};
        }
    }

    /**
     * gcj02火星坐标系 to wgs84
     */
    public static double[] gcj02ToWgs84Rough(double lat, double lon) {
        // Computes 2·input − forward(input), reusing the offset found at the GCJ02 point, so the
        // result lands near the WGS84 point but not exactly on it; outside the box it equals the
        // input.
        double[] wgs84 = wgs84ToGcj02(lat, lon);
        return new double[]{lat * 2 - wgs84[0], lon * 2 - wgs84[1]};
    }

    /**
     * GCJ-02 转换为 BD-09
     * @param lat 高德地图的Y坐标
     * @param lon 高德地图的X坐标
     * @return double[]
     */
    public static double[] gcj02ToBd09(double lat, double lon) {
        // Takes polar form about the origin, nudges radius and angle by tiny terms, then adds
        // fixed shifts; unlike bd09ToGcj02, the result is not rounded.
        double radiusOffset = 0.00002D * Math.sin(X_PI * lat);
        double angleOffset = 0.000003D * Math.cos(lon * X_PI);
        double radius = radiusOffset + Math.sqrt(lon * lon + lat * lat);
        double theta = angleOffset + Math.atan2(lat, lon);
        double bdLon = radius * Math.cos(theta) + 0.0065D;
        double bdLat = radius * Math.sin(theta) + 0.006D;
        return new double[]{bdLat, bdLon};
    }

    /**
     * 坐标转换(百度转一般地图), BD09(百度地图坐标) -> GCJ02(火星坐标，即高德地图坐标)
     * @param lat Double
     * @param lon Double
     * @return 返回百度坐标点在高德地图上的位置
     */
    public static double[] bd09ToGcj02(double lat, double lon) {
        // Removes the shifts first, then subtracts terms computed from the shifted point, so it
        // inverts gcj02ToBd09 only approximately.
        double x = lon - 0.0065D;
        double y = lat - 0.006D;
        double radius = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(X_PI * y);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * X_PI);
        lon = radius * Math.cos(theta);
        lat = radius * Math.sin(theta);
        double[] result = new double[2];
        result[0] = round6(lat);
        result[1] = round6(lon);
        return result;
    }

    /**
     * GPS -> 百度
     */
    public static double[] wgs84ToBd09(double lat, double lon) {
        double[] temp = wgs84ToGcj02Alt(lat, lon);
        return gcj02ToBd09(temp[0], temp[1]);
    }

    /**
     * 百度 -> GPS
     */
    public static double[] bd09ToWgs84(double lat, double lon) {
        double[] temp = bd09ToGcj02(lat, lon);
        double[] result = gcj02ToWgs84Rough(temp[0], temp[1]);
        // 这里多进行一次四舍五入
        result[0] = round6(result[0]);
        result[1] = round6(result[1]);
        return result;
    }

    /**
     * 对坐标保留6位精度
     */
    private static double round6(double coordinate) {
        // Example: 116.4039281 becomes "116.403928". Locale.US forces a '.' separator that
        // Double.valueOf can parse.
        return Double.valueOf(String.format(Locale.US, "%.6f", Double.valueOf(coordinate)));
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
