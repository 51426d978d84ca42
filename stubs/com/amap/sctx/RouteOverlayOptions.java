// Stand-in for the driver-following SDK's overlay options: the tip adapter, the point icons and
// the margins around the route.
package com.amap.sctx;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;

public class RouteOverlayOptions {
    public AMap.ImageInfoWindowAdapter infoWindowAdapter;
    public BitmapDescriptor startPointIcon;
    public BitmapDescriptor endPointIcon;
    private int marginLeft, marginTop, marginRight, marginBottom;

    public RouteOverlayOptions infoWindowAdapter(AMap.ImageInfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        return this;
    }

    public RouteOverlayOptions startPointIcon(BitmapDescriptor icon) {
        startPointIcon = icon;
        return this;
    }

    public RouteOverlayOptions endPointIcon(BitmapDescriptor icon) {
        endPointIcon = icon;
        return this;
    }

    public RouteOverlayOptions margin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }
}
