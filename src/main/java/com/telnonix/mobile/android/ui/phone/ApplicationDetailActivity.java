/*
 * Hosts an ApplicationDetailFragment and feeds it two values found in the background: first the
 * store looked up by the saved store code, then the device's last known location. The location
 * client connects only after the store lookup returns. It disconnects as soon as it has delivered
 * one location, so each creation of the screen reads the location once.
 */
package com.telnonix.mobile.android.ui.phone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.ApplicationDetailFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

/**
 * One credit application (extra EXTRA_APPLICATION_ID: its number) with the store of the saved store
 * code and the device's last location on the map.
 */
public class ApplicationDetailActivity extends SimpleSinglePaneActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The intent extra that holds the application id, which onCreatePane passes to the fragment.
     */
    public static final String EXTRA_APPLICATION_ID = "applicationId";

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates or restores the pane, so getFragment is set before the callbacks
        // below use it.
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The store comes first, so that the location's redraw of the map shows both.
        Branch.getInBackgroundByStoreID(this, SharedPreferencesUtils.getStoreCode(this), false, new GetCallback<Branch>() {
            @Override
            public void done(Branch branch, ParseException e) {
                ((ApplicationDetailFragment) getFragment()).setBranch(branch);
                // Runs whatever the lookup returned, so the location is loaded even when no store
                // was found.
                mGoogleApiClient.connect();
            }
        });
    }

    @Override
    protected Fragment onCreatePane() {
        ApplicationDetailFragment fragment = new ApplicationDetailFragment();
        // The fragment receives the id before it is added, while it has no view yet.
        fragment.setApplicationId(getIntent().getStringExtra(EXTRA_APPLICATION_ID));
        return fragment;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        ((ApplicationDetailFragment) getFragment()).setLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        // One location is enough, so the client disconnects right away; getLastLocation returns
        // null when the device has no last location.
        mGoogleApiClient.disconnect();
    }

    /**
     * Nothing is done here; without a connection, the fragment simply gets no location.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }
}
