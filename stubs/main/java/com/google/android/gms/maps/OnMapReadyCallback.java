// Stand-in for the Google Maps library: called by SupportMapFragment once its map surface exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
