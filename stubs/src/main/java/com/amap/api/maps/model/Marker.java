// Stand-in for the AMap SDK's Marker: kept by the map; its info window is built through the map's adapter.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private Object object;
    private View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        // Without an adapter no window is made, where the SDK shows its default window.
        if (adapter == null) return;
        // The view is built and held but never shown, so isInfoWindowShown reports only whether a
        // view was built.
        infoWindow = adapter.getInfoWindow(this);
        if (infoWindow == null) infoWindow = adapter.getInfoContents(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }
}
