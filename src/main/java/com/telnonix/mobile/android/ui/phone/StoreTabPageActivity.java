/*
 * Carries out the store page's actions: the hosted StoreTabPageFragment reports taps through
 * OnStoreTabClickListener, and each handler either starts another screen, saves a Parse object in
 * the background, or asks the fragment to reload part of itself. Screens started for a result
 * report back through onActivityResult, which maps the request code to the reload that screen
 * needs. A GoogleApiClient for location is connected in onStart and dropped in onStop, and only a
 * new check-in reads it. The store is identified throughout by the intent's data URI.
 */
package com.telnonix.mobile.android.ui.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.NotesDetailFragment;
import com.telnonix.mobile.android.ui.MainActivity;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.StoreTabPageFragment;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store page: hosts StoreTabPageFragment for the branch in the intent's data (with the optional
 * "scheduleTarget" extra) and carries out the actions of its floating menu and overview tiles.
 */
public class StoreTabPageActivity extends SimpleSinglePaneActivity
        implements StoreTabPageFragment.OnStoreTabClickListener {

    /**
     * onActivityResult tells the check-out screen's result from the notes screen's by these codes,
     * so they must stay distinct.
     */
    private static final int REQUEST_CHECK_OUT = 1;
    private static final int REQUEST_NOTE = 3;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the client to the visible period, so a
        // check-in tapped before the connection completes is saved without a location.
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
        // Both branches act only on RESULT_OK, so a cancelled screen leaves the page as it is. A
        // completed check-out reloads the whole page because the visit state shown on it has
        // changed.
        if (requestCode == REQUEST_CHECK_OUT && resultCode == RESULT_OK) {
            ((StoreTabPageFragment) getFragment()).refreshPage();
        } else if (requestCode == REQUEST_NOTE && resultCode == RESULT_OK) {
            // a note saved or removed in NotesDetailActivity reloads the notes tab
            ((StoreTabPageFragment) getFragment()).refreshNotes();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        // The listener methods below cast getFragment() to this type, so the pane must stay a
        // StoreTabPageFragment.
        return new StoreTabPageFragment();
    }

    @Override
    public void onCheckListClick(Branch branch) {
        // The checklist screen receives only the branch's object id, as the "branchId" extra.
        Intent intent = new Intent(this, ComplianceActivity.class);
        intent.putExtra("branchId", branch.getObjectId());
        startActivity(intent);
    }

    /**
     * Opens the store's survey (the Survey row of the store in the intent data) with the store's
     * name and retailer logo for its header. A store without a survey opens nothing.
     */
    @Override
    public void onSurveyClick() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Survey");
        // A pointer built from the id in the intent data is enough to match the Survey's branch
        // field, so the branch is not fetched first.
        query.whereEqualTo("branch", ParseObject.createWithoutData(Branch.class, Branch.getBranchId(getIntent().getData())));
        // Fetching the branch and its retailer together with the survey lets the callback read the
        // store name and logo without further queries.
        query.include("branch.retailer");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject survey, ParseException e) {
                // A failed query is only printed, and the user stays on the page with no message.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                Branch branch = (Branch) survey.getParseObject("branch");
                Intent intent = new Intent(StoreTabPageActivity.this, NewSurveyActivity.class);
                try {
                    // The "data" extra nests the survey as {"survey": {"name",
                    // "signatureRequired", "surveyData"}}. signatureRequired is read as an int, so
                    // a missing field becomes 0.
                    JSONObject data = new JSONObject().put("name", survey.getString("name"))
                            .put("signatureRequired", survey.getInt("signatureRequired"))
                            .put("surveyData", survey.getJSONArray("surveyData"));
                    intent.putExtra("data", new JSONObject().put("survey", data).toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                intent.putExtra("survey", survey.getString("name"));
                intent.putExtra("branchId", branch.getObjectId());
                intent.putExtra("branchName", branch.getName());
                // A branch without a retailer passes a null logo; the extra is still added.
                intent.putExtra("branchLogo", branch.getRetailer() != null ? branch.getRetailer().getThumbnail() : null);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckInClick(Branch branch, final ScheduleTarget scheduleTarget, Checkin checkin, Checkout checkout) {
        // A check-in later than the last check-out is an open visit, which is signed off; otherwise
        // (equal times included) a new visit starts.
        if (checkin != null && (checkout == null || checkin.getCreatedAt().getTime() > checkout.getCreatedAt().getTime())) {
            // Example: a last check-in at 10:05 with the last check-out at 09:30, or with none, is
            // an open visit and comes here. A check-in at 09:00 with a check-out at 09:30 goes to
            // the else branch and starts a visit. The screen is opened for a result so that a
            // confirmed check-out reloads the page.
            Intent intent = new Intent(this, SignaturePadCheckOutActivity.class);
            intent.putExtra("branchId", branch.getObjectId());
            startActivityForResult(intent, REQUEST_CHECK_OUT);
        } else {
            final Checkin newCheckin = new Checkin();
            newCheckin.setBranch(branch);
            newCheckin.setCreatedBy(ParseUser.getCurrentUser());
            // getLastLocation can also return null on a live connection, for instance before any
            // fix. Either way the check-in is saved without a geo point.
            Location location = mGoogleApiClient.isConnected()
                    ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (location != null) {
                newCheckin.setGeoLocation(new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
            }
            newCheckin.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        // A failed save shows the error and skips both the schedule link and the
                        // reload, so the page keeps its old visit state.
                        showAlertDialog(e.getLocalizedMessage(), StoreTabPageActivity.this);
                        return;
                    }
                    // The target is linked only after the check-in is saved, so it points at a
                    // stored object. Its own save is not awaited, and the reload below may run
                    // before it lands.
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
        // The applications screen (MainActivity's StoreCodeFragment) shows the saved code in its field.
        String storeCode = branch.getString("storeCode");
        // The code is saved before the activity starts and is also sent as the "storeCode" extra.
        // A branch without a storeCode passes null to both.
        SharedPreferencesUtils.saveStoreCode(this, storeCode);
        startActivity(new Intent(this, MainActivity.class).putExtra("storeCode", storeCode));
    }

    @Override
    public void onNotesClick(Branch branch) {
        // The notes screen gets the branch's own URI as its data and reports back under
        // REQUEST_NOTE.
        startActivityForResult(new Intent(this, NotesDetailActivity.class).setData(branch.getUri()), REQUEST_NOTE);
    }

    /**
     * Asks for the new staff member's first and last name, saves them for the store, then
     * hands the saved Staff to onStaffAddClick.
     */
    @Override
    public void onStaffClick(final Branch branch) {
        // The two fields are built in code and stacked in a vertical LinearLayout, which becomes
        // the dialog's body.
        final EditText firstName = new EditText(this);
        final EditText lastName = new EditText(this);
        firstName.setHint(R.string.label_first_name);
        lastName.setHint(R.string.label_last_name);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(firstName);
        fields.addView(lastName);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_staff_add)
                .setView(fields)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Staff staff = new Staff();
                        // Names are saved as typed, neither trimmed nor checked, so empty names
                        // still create a Staff row.
                        staff.setFirstName(firstName.getText().toString());
                        staff.setLastName(lastName.getText().toString());
                        staff.setBranch(branch);
                        staff.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // The saved staff member is passed on the same way a fragment
                                    // report would be, which reloads the staff list.
                                    onStaffAddClick(staff);
                                } else {
                                    showAlertDialog(e.getLocalizedMessage(), StoreTabPageActivity.this);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Overview tiles report a tab position, and the fragment switches to that tab.
     */
    @Override
    public void onItemClick(int position) {
        ((StoreTabPageFragment) getFragment()).setCurrentItem(position);
    }

    @Override
    public void onNotesAddClick(Notes newNote) {
        // The store comes from this activity's intent data rather than from the note, and the new
        // note's object id goes in EXTRA_NOTE_ID.
        Intent intent = new Intent(this, NotesDetailActivity.class).setData(getIntent().getData());
        intent.putExtra(NotesDetailFragment.EXTRA_NOTE_ID, newNote.getObjectId());
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * The staff list is reloaded through the fragment; newStaff is not inserted into it directly.
     */
    @Override
    public void onStaffAddClick(Staff newStaff) {
        ((StoreTabPageFragment) getFragment()).refreshStaff();
    }
}
