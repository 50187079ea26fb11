package com.telnonix.mobile.android.ui;

import android.support.v4.app.Fragment;

import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Notes;

/** SKELETON: filled by its issue. */
public class NotesDetailFragment extends Fragment {

    public interface OnSaveClickListener {
        void onRemove(Notes notes);

        void onSaveNote(Branch selectedBranch, Notes selectedNote, String strNote);
    }
}
