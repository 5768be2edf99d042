/* Stand-in for the Google Maps Android SDK's SupportMapFragment (com.google.android.gms.maps): an
 * androidx Fragment whose view is an empty FrameLayout and whose map is the in-memory GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Works added in code (newInstance) or from a layout's fragment tag. Each fragment owns one map;
 * getMapAsync hands it over later on the main looper, as the real fragment does.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Unlike the real method, this has no main-thread check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
