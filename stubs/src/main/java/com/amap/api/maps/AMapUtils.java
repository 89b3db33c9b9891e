// Stand-in for the AMap SDK's AMapUtils: great-circle distance in metres.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private AMapUtils() {
    }

    /**
     * A null point throws NullPointerException here, unlike AMap, whose version returns 0 for a
     * null coordinate.
     */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double[] p = unit(a), q = unit(b);
        double chord = Math.sqrt(sq(p[0] - q[0]) + sq(p[1] - q[1]) + sq(p[2] - q[2]));
        return (float) (Math.asin(chord / 2) * 12742001.5798544);
    }

    private static double[] unit(LatLng p) {
        double lat = Math.toRadians(p.latitude), lng = Math.toRadians(p.longitude);
        return new double[]{Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }

    private static double sq(double v) {
        return v * v;
    }
}
