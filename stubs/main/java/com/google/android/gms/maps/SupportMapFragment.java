// Stand-in for the Google Maps library: a support-library fragment whose view is the map surface
// (a FrameLayout holding the marker views); getMapAsync hands its GoogleMap over once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        map = new GoogleMap(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            handOver();
        }
    }

    // As with the library, the map is handed over later on the main thread, never inside the call
    private void handOver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!waiting.isEmpty()) {
                    waiting.remove(0).onMapReady(map);
                }
            }
        });
    }
}
