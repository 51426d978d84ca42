// Stand-in for an AMap marker: it keeps its settings, and showInfoWindow asks the map's adapter
// for the view, as the map would.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {
    public final AMap map;
    public LatLng position;
    public BitmapDescriptor icon;
    public boolean clickable = true;
    public boolean visible = true;
    public float zIndex;
    public View infoWindow;

    public Marker(AMap map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * With no adapter set this stub shows nothing, whereas the SDK shows its default
     * title-and-snippet window.
     */
    public void showInfoWindow() {
        if (map.infoWindowAdapter != null) {
            infoWindow = map.infoWindowAdapter.getInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }
}
