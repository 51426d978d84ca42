// Stand-in for the AMap camera move: a target and zoom, or the points to fit with their margins.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class CameraUpdate {
    public LatLng target;
    public float zoom;
    public List<LatLng> span;
    public int left, right, top, bottom;
}
