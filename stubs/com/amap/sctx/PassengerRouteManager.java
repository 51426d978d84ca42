// Stand-in for the driver-following SDK, whose server reports the driver: it keeps the order,
// points, state and settings that a run reads, makes the car, start and end markers, and keeps the
// callback where a run can call it as the server would.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class PassengerRouteManager {

    public interface PassengerRouteCallback {
        void onRouteStatusChange(int status, float totalMeters, long totalSeconds, float meters, long seconds);

        void onDriverPositionChange(LatLng latLng);

        void onError(int code, String message);
    }

    public final AMap map;
    public final Marker carMarker;
    public final Marker startMarker;
    public final Marker endMarker;
    public PassengerRouteCallback callback;
    public OrderProperty orderProperty;
    public List<LatLng> wayPoints;
    public int orderState;
    public boolean autoZoomEnable;
    public int autoZoomInterval;
    public int marginLeft, marginRight, marginTop, marginBottom;
    public boolean destroyed;

    public PassengerRouteManager(Context context, AMap map, RouteOverlayOptions options,
                                 AMapPrivacyStatusListener privacyListener) {
        this.map = map;
        map.setInfoWindowAdapter(options.infoWindowAdapter);
        carMarker = new Marker(map, null, null);
        startMarker = new Marker(map, null, options.startPointIcon);
        endMarker = new Marker(map, null, options.endPointIcon);
    }

    /**
     * The body is empty, so the mode has no effect here; the SDK applies it to how the overlay is
     * shown.
     */
    public void setViewMode(int mode) {
    }

    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end, List<LatLng> wayPoints,
                                 String orderExtra) throws AMapException {
        if (property == null) {
            throw new AMapException("no order");
        }
        orderProperty = property;
        this.wayPoints = wayPoints;
        setStartPosition(start);
        setEndPosition(end);
    }

    public void setStartPosition(LatLng start) throws AMapException {
        if (start == null) {
            throw new AMapException("no start point");
        }
        startMarker.position = start;
    }

    public void setEndPosition(LatLng end) throws AMapException {
        if (end == null) {
            throw new AMapException("no end point");
        }
        endMarker.position = end;
    }

    public LatLng getStartPoint() {
        return startMarker.position;
    }

    public LatLng getEndPoint() {
        return endMarker.position;
    }

    public Marker getCarMarker() {
        return carMarker;
    }

    public Marker getStartPointMarker() {
        return startMarker;
    }

    public Marker getEndPointMarker() {
        return endMarker;
    }

    public void setPassengerOverlayRouteCallback(PassengerRouteCallback callback) {
        this.callback = callback;
    }

    public void setOrderState(int state) {
        orderState = state;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setAutoZoomToSpanEnable(boolean enable) {
        autoZoomEnable = enable;
    }

    public void setAutoZoomToSpanInterval(int seconds) {
        autoZoomInterval = seconds;
    }

    public void setNavigationLineMargin(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    public void zoomToSpan() {
        List<LatLng> span = new ArrayList<LatLng>();
        span.add(getStartPoint());
        if (wayPoints != null) {
            span.addAll(wayPoints);
        }
        span.add(getEndPoint());
        map.moveCamera(CameraUpdateFactory.newLatLngSpan(span, marginLeft, marginRight, marginTop, marginBottom));
    }

    public void destroy() {
        callback = null;
        destroyed = true;
    }
}
