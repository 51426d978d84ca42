// Stand-in for a drive path of the AMap route search: its points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {
    public final List<LatLonPoint> polyline;

    public DrivePath(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }
}
