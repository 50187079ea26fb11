package com.telnonix.mobile.android.ui.phone;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.StoreTabPageFragment;

import org.json.JSONException;
import org.json.JSONObject;

/** SKELETON: filled by its issues. */
public class StoreTabPageActivity extends SimpleSinglePaneActivity
        implements StoreTabPageFragment.OnStoreTabClickListener {

    @Override
    protected Fragment onCreatePane() {
        return new StoreTabPageFragment();
    }

    @Override
    public void onCheckListClick(Branch branch) {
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
        query.whereEqualTo("branch", ParseObject.createWithoutData(Branch.class, Branch.getBranchId(getIntent().getData())));
        query.include("branch.retailer");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject survey, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                Branch branch = (Branch) survey.getParseObject("branch");
                Intent intent = new Intent(StoreTabPageActivity.this, NewSurveyActivity.class);
                try {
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
                intent.putExtra("branchLogo", branch.getRetailer() != null ? branch.getRetailer().getThumbnail() : null);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckInClick(Branch branch, ScheduleTarget scheduleTarget, Checkin checkin, Checkout checkout) {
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
    }

    @Override
    public void onNotesAddClick(Notes newNote) {
    }

    @Override
    public void onStaffAddClick(Staff newStaff) {
    }
}
