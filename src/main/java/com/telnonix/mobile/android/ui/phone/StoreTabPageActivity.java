package com.telnonix.mobile.android.ui.phone;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.MainActivity;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.StoreTabPageFragment;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

/** SKELETON: filled by its issues. */
public class StoreTabPageActivity extends SimpleSinglePaneActivity
        implements StoreTabPageFragment.OnStoreTabClickListener {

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
    public void onCheckInClick(Branch branch, ScheduleTarget scheduleTarget, Checkin checkin, Checkout checkout) {
    }

    @Override
    public void onCreditAppNewClick(Branch branch) {
        // The applications screen (MainActivity's StoreCodeFragment) shows the saved code in its field.
        String storeCode = branch.getString("storeCode");
        SharedPreferencesUtils.saveStoreCode(this, storeCode);
        startActivity(new Intent(this, MainActivity.class).putExtra("storeCode", storeCode));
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
