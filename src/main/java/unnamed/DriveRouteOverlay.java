/*
 * Builds one point list from the given start, then the drive path's points, then the given end,
 * and uses that list to draw a single polyline or to fit the camera. addToMap keeps the drawn line
 * so that removeFromMap can take it off again. zoomToSpan only needs the points, so it works
 * whether or not the line is drawn.
 */
package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/** Draws a drive path as one line from the start through the path's points to the end. */
public class DriveRouteOverlay {

    public AMap aMap;
    public List<LatLng> points = new ArrayList<LatLng>();
    public Polyline polyline;

    public DriveRouteOverlay(AMap aMap, DrivePath path, LatLng start, LatLng end) {
        this.aMap = aMap;
        // Start and end are added even when the path's own points already begin or end there. With
        // a path of [start, end] the line reads start, start, end, end.
        points.add(start);
        for (LatLonPoint p : path.polyline) {
            points.add(new LatLng(p.latitude, p.longitude));
        }
        points.add(end);
    }

    public void addToMap() {
        PolylineOptions options = new PolylineOptions();
        for (LatLng point : points) {
            options.add(point);
        }
        polyline = aMap.addPolyline(options);
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            // Clearing the reference makes a repeated removeFromMap a no-op.
            polyline = null;
        }
    }

    public void zoomToSpan(int left, int top, int right, int bottom) {
        // The factory takes left, right, top, bottom, so top and right swap places here compared
        // with this method's own order.
        aMap.moveCamera(CameraUpdateFactory.newLatLngSpan(points, left, right, top, bottom));
    }
}
