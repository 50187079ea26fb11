/*
 * Loads the store's notes from Parse each time the tab resumes and passes them to
 * StoreTabFragment.showList, which replaces the spinner with the rows or the blank slate. The
 * query filters by mBranch and sorts newest first. The list it returns is both the adapter's data
 * and the source for click lookups, so a tapped row's position maps straight to its note. The host
 * must set mBranch before the tab resumes and the callback before a row is tapped.
 */
package com.telnonix.mobile.android.ui;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store page's notes tab: the store's notes that are not deleted (text, author, age), newest
 * first; tapping one asks the host to edit it. It reloads on every onResume.
 */
public class NotesStoreFragment extends StoreTabFragment {
    private static final String TAG = LogUtils.makeLogTag(NotesStoreFragment.class);

    /**
     * Receives the tapped note; the host sets it through setCallback.
     */
    private StoreTabPageFragment.OnStoreTabClickListener mCallback;

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_notes;
    }

    public void setCallback(StoreTabPageFragment.OnStoreTabClickListener callback) {
        mCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        ParseQuery<Notes> query = ParseQuery.getQuery(Notes.class);
        query.whereEqualTo("branch", mBranch);
        // Uses not-equal-to-true rather than equal-to-false, so notes whose deleted field was
        // never set also match.
        query.whereNotEqualTo("deleted", true);
        // Fetches each note's author object in the same request, so getView can read the author's
        // firstName and lastName without another round trip.
        query.include("createdBy");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<Notes>() {
            public void done(final List<Notes> notes, ParseException e) {
                // The reply can arrive after the fragment has left its activity; without this
                // return, getActivity and getView would be used on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (e != null) {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                }
                // On failure an empty list still goes to showList, so the spinner is hidden and
                // the blank slate is shown instead of a list that never finishes loading.
                showNotes(e == null ? notes : new ArrayList<Notes>());
            }
        });
    }

    private void showNotes(final List<Notes> notes) {
        // Resource 0 is never inflated, because getView is overridden and inflates the row layout
        // itself.
        ListView list = showList(new ArrayAdapter<Notes>(getActivity(), 0, notes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one; every field is set again
                // below, so no text from an earlier note is left behind.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.list_item_store_tab, parent, false);
                // The date line is relative to now and abbreviated, with seconds as the finest
                // unit; a note created 300000 ms ago shows as a five-minute span.
                Notes note = getItem(position);
                // A note without an author gets an empty second line instead of a name.
                ParseUser author = note.getCreateBy();
                ((TextView) row.findViewById(R.id.title)).setText(note.getDescription());
                ((TextView) row.findViewById(R.id.description)).setText(author == null ? ""
                        : author.getString("firstName") + " " + author.getString("lastName"));
                ((TextView) row.findViewById(R.id.date)).setText(DateUtils.getRelativeTimeSpanString(
                        note.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH));
                row.findViewById(R.id.imgOptions).setVisibility(View.GONE);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notes is the same list the adapter shows, so position picks the note of the
                // tapped row.
                mCallback.onNotesAddClick(notes.get(position));
            }
        });
    }
}
