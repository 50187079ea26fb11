// Stand-in for Google Maps' MapView (no Play services app on this host).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view holding one GoogleMap, handed to callers once ready (later, on the main looper).
 * The lifecycle calls need nothing here.
 */
public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();

    /**
     * Draws nothing, unlike Google Maps' MapView, which renders map tiles.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
