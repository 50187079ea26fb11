/*
 * Shows a MapView whose lifecycle follows the fragment and draws one marker for each schedule
 * target whose store has a geolocation. The targets arrive through setScheduleTargets and the map
 * through onMapReady, in either order. Both call addMarkersToMap, which does nothing until the map
 * exists, so whichever of the two comes later performs the draw. Each draw clears the map first
 * and then moves the camera to fit the markers.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseGeoPoint;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.ScheduleTarget;

import java.util.ArrayList;

/**
 * The selected day's route: a map marker per scheduled store with a location, in position order.
 */
public class RouteScheduleFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Held so that a draw can still happen when the map becomes ready later; null until the host
     * sets it.
     */
    private ArrayList<ScheduleTarget> scheduleTargets;
    /**
     * Null until onMapReady; addMarkersToMap treats a non-null map as the sign that drawing is
     * possible.
     */
    private GoogleMap map;
    protected MapView mMapView;

    @Override
    public int getTitleResourceId() {
        return R.string.title_schedule_fragment;
    }

    /**
     * Kept until the map is ready, so it may come before the view exists. Null shows no stores.
     */
    public void setScheduleTargets(ArrayList<ScheduleTarget> scheduleTargets) {
        this.scheduleTargets = scheduleTargets;
        addMarkersToMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = (MapView) inflater.inflate(R.layout.fragment_route_schedule, container, false);
        // MapView only renders if its lifecycle is forwarded.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        return mMapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Initializes the maps classes so CameraUpdateFactory can be used in the draw that
        // follows.
        MapsInitializer.initialize(getActivity());
        addMarkersToMap();
    }

    /**
     * Redraws from scratch once the map is ready; the camera fits the stores' markers.
     */
    private void addMarkersToMap() {
        if (map != null) {
            // Clearing first means a second call, for example with new targets, replaces the old
            // markers rather than adding to them.
            map.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasMarkers = false;
            if (scheduleTargets != null) {
                // The targets arrive ordered by position.
                for (ScheduleTarget scheduleTarget : scheduleTargets) {
                    Branch branch = scheduleTarget.getBranch();
                    // Targets without a store or without a location are skipped, so they get no
                    // marker and do not widen the bounds.
                    if (branch != null && branch.getGeoLocation() != null) {
                        ParseGeoPoint geoPoint = branch.getGeoLocation();
                        LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                        map.addMarker(new MarkerOptions().position(latLng).title(branch.getName()).snippet(branch.getAddress()));
                        builder.include(latLng);
                        hasMarkers = true;
                    }
                }
            }
            // LatLngBounds.Builder.build throws when no point was included, so with no located
            // stores the camera stays where it is.
            if (hasMarkers) {
                // 50 is the padding in pixels between the markers' bounds and the edge of the map.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }
        }
    }
}
