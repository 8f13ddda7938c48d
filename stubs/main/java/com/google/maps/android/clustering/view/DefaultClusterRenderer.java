// Stand-in for the map utility library: draws each group as one cluster marker or its items as
// single markers, through the hooks below, removing the markers it drew before.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final List<Marker> drawn = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        // Every marker is removed and drawn again; the library reuses unchanged markers and
        // animates the changes.
        for (Marker marker : drawn) {
            marker.remove();
        }
        drawn.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, markerOptions);
                Marker marker = map.addMarker(markerOptions);
                drawn.add(marker);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, markerOptions);
                    // No onClusterItemRendered hook follows, unlike the library.
                    drawn.add(map.addMarker(markerOptions));
                }
            }
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    // A cluster marker is titled with its number of items
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // A title is set here; the library draws the count into the marker's icon.
        markerOptions.title(String.valueOf(cluster.getSize()));
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }
}
