/*
 * Editor for a single store note. The store comes from the intent's Uri and is kept as a pointer.
 * If EXTRA_NOTE_ID is present, that note is loaded into the text box and the remove button is
 * shown. Save and remove pass the branch, the loaded note (or null) and the text to the host,
 * which does the actual saving or deleting.
 */
package com.telnonix.mobile.android.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.util.LogUtils;

/**
 * A store note's text with save and remove, handed to the host's OnSaveClickListener. The intent
 * data is the store's Uri; the extra EXTRA_NOTE_ID names the note to edit (none for a new note).
 */
public class NotesDetailFragment extends Fragment {
    private static final String TAG = LogUtils.makeLogTag(NotesDetailFragment.class);

    public static final String EXTRA_NOTE_ID = "noteId";

    private OnSaveClickListener mCallback;
    private Branch mBranch;
    /**
     * This stays null for a new note, and also when loading the note fails.
     */
    private Notes mNote;
    private EditText mNoteText;

    public interface OnSaveClickListener {
        void onRemove(Notes notes);

        void onSaveNote(Branch selectedBranch, Notes selectedNote, String strNote);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnSaveClickListener; otherwise attaching fails with
            // the message below.
            mCallback = (OnSaveClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSaveClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notes_detail, container, false);
        mNoteText = (EditText) root.findViewById(R.id.note_text);
        final View removeButton = root.findViewById(R.id.remove_button);
        Uri data = getActivity().getIntent().getData();
        // This is a pointer holding only the branch id, read from the intent's Uri by
        // Branch.getBranchId.
        mBranch = ParseObject.createWithoutData(Branch.class, Branch.getBranchId(data));
        String noteId = getActivity().getIntent().getStringExtra(EXTRA_NOTE_ID);
        if (noteId != null) {
            ParseQuery.getQuery(Notes.class).getInBackground(noteId, new GetCallback<Notes>() {
                public void done(Notes note, ParseException e) {
                    // The remove button is made visible only here, once the note has loaded, so
                    // the button's listener gets the loaded mNote.
                    if (e == null) {
                        mNote = note;
                        mNoteText.setText(note.getDescription());
                        removeButton.setVisibility(View.VISIBLE);
                    } else {
                        // On failure the error is only logged. mNote stays null, so a later save
                        // hands the host a null note, just as for a new note.
                        LogUtils.LOGD(TAG, e.getLocalizedMessage());
                    }
                }
            });
        }
        root.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes mNote as it is at the moment of the tap, which is null if the note
                // has not finished loading yet.
                mCallback.onSaveNote(mBranch, mNote, mNoteText.getText().toString());
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onRemove(mNote);
            }
        });
        return root;
    }
}
