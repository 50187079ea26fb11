// Stand-in for Google Maps' CircleOptions (no Play services app on this host).
package com.google.android.gms.maps.model;

/**
 * A circle: its centre and radius in meters; its colours are not kept.
 */
public class CircleOptions {

    private LatLng mCenter;
    private double mRadius;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
