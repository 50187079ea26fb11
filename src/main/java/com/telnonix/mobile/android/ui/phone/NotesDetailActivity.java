/*
 * Hosts NotesDetailFragment and carries out its save and remove callbacks against Parse. Saving
 * either updates the selected note or creates one for the selected branch and current user, writes
 * the text and saves it in the background. Removing asks for confirmation, marks the note deleted
 * and saves it the same way. Both show a progress dialog during the save. On success they return
 * RESULT_OK and finish; on failure they show the error message in an alert and stay open.
 */
package com.telnonix.mobile.android.ui.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.ui.NotesDetailFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.util.LogUtils;

public class NotesDetailActivity extends SimpleSinglePaneActivity implements NotesDetailFragment.OnSaveClickListener {
    private static final String TAG = LogUtils.makeLogTag(NotesDetailActivity.class);
    /**
     * Holds the dialog created by showProgressDialog; dismissProgressDialog closes it and sets
     * this back to null.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        return new NotesDetailFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {

            case android.R.id.home: {
                super.onBackPressed();
                retValue = true;
                break;
            }

            default: {
                retValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retValue;

    }

    @Override
    public void onRemove(final Notes notes) {
        showAlertDialog(notes);
    }

    @Override
    public void onSaveNote(final Branch selectedBranch, final Notes selectedNote, final String strNote) {
        // Empty note text shows an alert and saves nothing.
        if (strNote.length() > 0){

            String progressText = getResources().getString(R.string.title_notes_save);

            Notes mNote = new Notes();
            ParseUser userDetail = ParseUser.getCurrentUser();
            // An existing note is updated, keeping its branch and creator. Otherwise a new note
            // gets the branch and current user, and with neither a note nor a branch the new note
            // is saved without them.
            if (selectedNote != null)
            {
                progressText = getResources().getString(R.string.title_notes_update);
                mNote = selectedNote;
            }
            else if (selectedBranch != null){
                mNote.setBranch(selectedBranch);
                mNote.setCreateBy(userDetail);
            }

            showProgressDialog(progressText);

            /** SaveCallbacks */
            mNote.setDescription(strNote);
            mNote.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException saveException) {
                    // The dialog closes before the result is checked, so it is gone on both
                    // outcomes.
                    dismissProgressDialog();
                    if (saveException == null) {

                        Intent intent = new Intent();
                        // The caller receives RESULT_OK with an empty intent carrying no extras.
                        NotesDetailActivity.this.setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        LogUtils.LOGD(TAG, saveException.getLocalizedMessage());
                        showAlertDialog(saveException.getLocalizedMessage(), NotesDetailActivity.this);
                    }
                }
            });


        }else {
            showAlertDialog("Oh dear, you haven't filled in the notes field yet. Please do so before saving again.", this);
        }

    }

    private void showProgressDialog(String message) {
        // If a dialog is already showing, the call does nothing and the new message is not
        // displayed.
        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that the next showProgressDialog creates a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Asks for confirmation first. Only the OK button removes the note, by marking it deleted and
     * saving it rather than deleting the record, and the result is handled as in saving.
     */
    public void showAlertDialog(final Notes note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("Are you sure you would want to remove this record");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        showProgressDialog(getResources().getString(R.string.title_notes_remove));
                        if (note != null) {
                            note.setDeleted();
                            note.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException saveException) {
                                    dismissProgressDialog();
                                    if (saveException == null) {

                                        Intent intent = new Intent();
                                        NotesDetailActivity.this.setResult(RESULT_OK, intent);
                                        finish();

                                    } else {
                                        LogUtils.LOGD(TAG, saveException.getLocalizedMessage());
                                        showAlertDialog(saveException.getLocalizedMessage(), NotesDetailActivity.this);
                                    }
                                }
                            });
                        }

                    }
                }
        );
        // Cancel does nothing beyond closing the dialog, which AlertDialog buttons do by default.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        builder.show();
    }


}
