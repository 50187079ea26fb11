// Stand-in for Google Maps' GoogleMap (no Play services app on this host).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps the markers, circles and lines added to it and the last camera move.
 */
public class GoogleMap {

    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private final List<CircleOptions> mCircles = new ArrayList<>();
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraUpdate mCamera;

    /**
     * Returns void, unlike Google Maps, whose add methods return the added object.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    /** Removes the markers, circles and lines. */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
    }

    /**
     * Only stores the move; Google Maps throws for a bounds move before layout.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public List<CircleOptions> getCircles() {
        return mCircles;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }
}
