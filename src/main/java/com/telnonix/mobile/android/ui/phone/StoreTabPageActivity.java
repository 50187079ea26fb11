package com.telnonix.mobile.android.ui.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.NotesDetailFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.StoreTabPageFragment;

/** SKELETON: filled by its issues. */
public class StoreTabPageActivity extends SimpleSinglePaneActivity
        implements StoreTabPageFragment.OnStoreTabClickListener {

    private static final int REQUEST_NOTE = 3;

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
    }

    @Override
    public void onNotesClick(Branch branch) {
        startActivityForResult(new Intent(this, NotesDetailActivity.class).setData(branch.getUri()), REQUEST_NOTE);
    }

    /**
     * Asks for the new staff member's first and last name, saves them for the store, then
     * hands the saved Staff to onStaffAddClick.
     */
    @Override
    public void onStaffClick(final Branch branch) {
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
                        staff.setFirstName(firstName.getText().toString());
                        staff.setLastName(lastName.getText().toString());
                        staff.setBranch(branch);
                        staff.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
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

    @Override
    public void onItemClick(int notesIconId) {
    }

    @Override
    public void onNotesAddClick(Notes newNote) {
        Intent intent = new Intent(this, NotesDetailActivity.class).setData(getIntent().getData());
        intent.putExtra(NotesDetailFragment.EXTRA_NOTE_ID, newNote.getObjectId());
        startActivityForResult(intent, REQUEST_NOTE);
    }

    @Override
    public void onStaffAddClick(Staff newStaff) {
        ((StoreTabPageFragment) getFragment()).refreshStaff();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onNoteResult(requestCode, resultCode);
    }

    /**
     * A note saved or removed in NotesDetailActivity reloads the notes tab.
     */
    private void onNoteResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_NOTE && resultCode == RESULT_OK) {
            ((StoreTabPageFragment) getFragment()).refreshNotes();
        }
    }
}
