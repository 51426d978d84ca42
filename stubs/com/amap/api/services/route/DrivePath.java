// Stand-in for a drive path of the AMap route search: its points and its length in meters.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {
    public final List<LatLonPoint> polyline;
    public final float distance;

    public DrivePath(List<LatLonPoint> polyline, float distance) {
        this.polyline = polyline;
        this.distance = distance;
    }
}
