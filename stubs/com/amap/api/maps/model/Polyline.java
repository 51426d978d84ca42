// Stand-in for a line drawn on the AMap map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Polyline {
    public final AMap map;
    public final List<LatLng> points;

    public Polyline(AMap map, List<LatLng> points) {
        this.map = map;
        this.points = points;
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
