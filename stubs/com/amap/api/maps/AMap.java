// Stand-in for the AMap map renderer: it draws nothing and keeps what it is given so a run can read it.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface ImageInfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);

        long getInfoWindowUpdateTime();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public CameraUpdate camera;
    public ImageInfoWindowAdapter infoWindowAdapter;
    public OnInfoWindowClickListener infoWindowClickListener;
    public final List<Polyline> polylines = new ArrayList<Polyline>();

    /**
     * Only stores the update for a run to read, whereas the real AMap moves the visible map to it.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setInfoWindowAdapter(ImageInfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Keeps only the options' points and draws nothing, unlike AMap, which renders the line on the
     * map.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options.points);
        polylines.add(polyline);
        return polyline;
    }
}
