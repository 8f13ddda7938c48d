// Stand-in for the map utility library: a heat map tile provider that holds its points and
// options; no tiles are drawn here.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;

public class HeatmapTileProvider implements TileProvider {
    private Collection<LatLng> data;
    private final int radius;
    private final Gradient gradient;
    private double opacity = 0.7;

    private HeatmapTileProvider(Builder builder) {
        data = builder.data;
        radius = builder.radius;
        gradient = builder.gradient;
    }

    public void setData(Collection<LatLng> data) {
        this.data = new ArrayList<>(data);
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public static class Builder {
        private Collection<LatLng> data;
        private int radius = 20;
        private Gradient gradient;

        public Builder data(Collection<LatLng> data) {
            this.data = new ArrayList<>(data);
            return this;
        }

        /**
         * Accepts any radius, unlike the library, which rejects values outside 10 to 50.
         */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        /**
         * Builds even with no data; the library throws.
         */
        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
