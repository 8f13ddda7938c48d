// Stand-in for the Google Maps library: an overlay added to the map; it holds its provider and,
// drawing no tiles, caches none.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;

    public TileOverlay(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
    }

    public void clearTileCache() {
        // No tiles are cached here
    }
}
