// Stand-in for the map utility library: the heat map's colors and where each one starts.
package com.google.maps.android.heatmaps;

public class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
