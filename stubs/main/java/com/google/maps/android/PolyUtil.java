// Stand-in for the map utility library: point-in-polygon by ray casting on latitude/longitude
// (the geodesic flag is not used; edges are straight in degrees).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    public static boolean containsLocation(double latitude, double longitude, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > latitude) != (b.latitude > latitude)
                    && longitude < (b.longitude - a.longitude) * (latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
