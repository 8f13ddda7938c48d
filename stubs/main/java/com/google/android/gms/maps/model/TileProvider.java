// Stand-in for the Google Maps library: a source of overlay tiles; no tiles are drawn here.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
