// Stand-in for the Google Maps library: a marker and the TextView that shows it on the map surface
// (text and content description = title, view tag = this marker).
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private final TextView view;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    public Marker(MarkerOptions options, TextView view) {
        this.view = view;
        view.setTag(this);
        position = options.getPosition();
        snippet = options.getSnippet();
        setTitle(options.getTitle());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        // Only the stored value changes and the view does not move; the library redraws the marker
        // at the new position.
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        view.setText(title);
        view.setContentDescription(title);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
