package com.telnonix.mobile.android.ui.phone;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.StoreTabPageFragment;

/**
 * The store page: hosts StoreTabPageFragment for the branch in the intent's data (with the optional
 * "scheduleTarget" extra) and carries out the actions of its floating menu and overview tiles.
 */
public class StoreTabPageActivity extends SimpleSinglePaneActivity
        implements StoreTabPageFragment.OnStoreTabClickListener {

    private static final int REQUEST_CHECK_OUT = 1;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_OUT && resultCode == RESULT_OK) {
            ((StoreTabPageFragment) getFragment()).refreshPage();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new StoreTabPageFragment();
    }

    @Override
    public void onCheckListClick(Branch branch) {
    }

    @Override
    public void onSurveyClick() {
    }

    @Override
    public void onCheckInClick(Branch branch, final ScheduleTarget scheduleTarget, Checkin checkin, Checkout checkout) {
        // A check-in later than the last check-out is an open visit, which is signed off; otherwise
        // (equal times included) a new visit starts.
        if (checkin != null && (checkout == null || checkin.getCreatedAt().getTime() > checkout.getCreatedAt().getTime())) {
            Intent intent = new Intent(this, SignaturePadCheckOutActivity.class);
            intent.putExtra("branchId", branch.getObjectId());
            startActivityForResult(intent, REQUEST_CHECK_OUT);
        } else {
            final Checkin newCheckin = new Checkin();
            newCheckin.setBranch(branch);
            newCheckin.setCreatedBy(ParseUser.getCurrentUser());
            Location location = mGoogleApiClient.isConnected()
                    ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (location != null) {
                newCheckin.setGeoLocation(new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
            }
            newCheckin.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        showAlertDialog(e.getLocalizedMessage(), StoreTabPageActivity.this);
                        return;
                    }
                    if (scheduleTarget != null) {
                        scheduleTarget.setCheckin(newCheckin);
                        scheduleTarget.saveInBackground();
                    }
                    ((StoreTabPageFragment) getFragment()).refreshPage();
                }
            });
        }
    }

    @Override
    public void onCreditAppNewClick(Branch branch) {
    }

    @Override
    public void onNotesClick(Branch branch) {
    }

    @Override
    public void onStaffClick(Branch branch) {
    }

    @Override
    public void onItemClick(int notesIconId) {
        ((StoreTabPageFragment) getFragment()).setCurrentItem(notesIconId);
    }

    @Override
    public void onNotesAddClick(Notes newNote) {
    }

    @Override
    public void onStaffAddClick(Staff newStaff) {
    }
}
