// Stand-in for the Google Maps library: the map's UI switches; the zoom controls are two buttons
// on the map surface.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        map.showZoomControls(enabled);
    }
}
