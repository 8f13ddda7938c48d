// Stand-in for the map utility library: holds the items and, on cluster() or a zoom change, groups
// them by grid cells of 100 pixels at the current zoom and has the renderer draw the groups.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        // 256 pixels span 360 degrees at zoom 0, and twice as many at each level up
        double cell = 100 * 360 / (256 * Math.pow(2, clusteredZoom));
        Map<String, Group<T>> groups = new LinkedHashMap<>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / cell) + "," + Math.floor(item.getPosition().longitude / cell);
            if (!groups.containsKey(key)) {
                groups.put(key, new Group<T>());
            }
            groups.get(key).items.add(item);
        }
        renderer.onClustersChanged(groups.values());
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    // No item or cluster listeners here: the map goes on with its default (the info window)
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items = new ArrayList<>();

        // The mean of the items' positions
        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
