/* Stand-in for the Google Maps Android SDK's MapView (com.google.android.gms.maps): an empty
 * FrameLayout whose map is the in-memory GoogleMap. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Inflated from a layout. It owns one map and hands it over on the main looper from getMapAsync.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The real view creates its map renderer here; this one has nothing to create. */
    public void onCreate(Bundle savedInstanceState) {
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
