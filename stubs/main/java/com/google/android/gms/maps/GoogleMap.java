// Stand-in for the Google Maps library: no map is drawn; each marker is a small TextView (text and
// content description = title, view tag = the Marker) on the surface view, with taps, info windows and drags.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public final class GoogleMap {
    private final FrameLayout surface;
    private final UiSettings uiSettings = new UiSettings(this);
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float minZoom = 2;
    private float maxZoom = 21;
    private boolean myLocationEnabled; // Kept only: no location dot is drawn here
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private View zoomControls;

    GoogleMap(FrameLayout surface) {
        this.surface = surface;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(surface.getContext());
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a false return the library also centers the camera on the marker, but this
                // stub only shows the info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        if (options.isDraggable()) {
            view.setOnTouchListener(new MarkerDrag(marker));
        }
        // The view sits at the surface's top-left corner whatever the marker's position, since
        // nothing places it by position; the library draws the icon at the position.
        surface.addView(view);
        return marker;
    }

    // The window the adapter builds (getInfoWindow, else getInfoContents, else title and snippet)
    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(surface.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (infoWindow != null) {
            surface.removeView(infoWindow);
        }
        // The window stays a live view on the surface; the library renders it to an image, so its
        // child views get no clicks of their own.
        surface.addView(window);
        // Only the next window removes it; the library also hides it when the map is tapped.
        infoWindow = window;
    }

    // A touch that moves drags the marker, 360 / (256 * 2^zoom) degrees per pixel; one that doesn't is a tap
    private class MarkerDrag implements View.OnTouchListener {
        private final Marker marker;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MarkerDrag(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts at the first move of a touch, not after a long press as in the
                    // library.
                    if (!dragging) {
                        dragging = true;
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragStart(marker);
                        }
                    }
                    double degrees = 360 / (256 * Math.pow(2, zoom));
                    LatLng position = marker.getPosition();
                    marker.setPosition(new LatLng(position.latitude - (event.getRawY() - lastY) * degrees,
                            position.longitude + (event.getRawX() - lastX) * degrees));
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDrag(marker);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        v.performClick();
                    } else if (markerDragListener != null) {
                        markerDragListener.onMarkerDragEnd(marker);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    // The move ends at once, so the camera idle listener is told right away
    private void moveTo(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // "+" and "-" buttons on the surface that zoom in and out by one level
    void showZoomControls(boolean enabled) {
        if (zoomControls != null) {
            surface.removeView(zoomControls);
            zoomControls = null;
        }
        if (enabled) {
            LinearLayout controls = new LinearLayout(surface.getContext());
            controls.addView(zoomButton("+", "Acercar", 1));
            controls.addView(zoomButton("-", "Alejar", -1));
            surface.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            zoomControls = controls;
        }
    }

    private Button zoomButton(String text, String description, final int step) {
        Button button = new Button(surface.getContext());
        button.setText(text);
        button.setContentDescription(description);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(null, zoom + step);
            }
        });
        return button;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // As on a device, the layer needs a location permission granted first
        if (enabled && surface.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && surface.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        // The overlay draws nothing, while the library requests tiles from the provider.
        return new TileOverlay(options.getTileProvider());
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
