// Stand-in for the AMap camera factory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        CameraUpdate update = new CameraUpdate();
        update.target = target;
        update.zoom = zoom;
        return update;
    }

    public static CameraUpdate newLatLngSpan(List<LatLng> span, int left, int right, int top, int bottom) {
        CameraUpdate update = new CameraUpdate();
        update.span = span;
        update.left = left;
        update.right = right;
        update.top = top;
        update.bottom = bottom;
        return update;
    }
}
