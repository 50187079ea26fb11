/*
 * Lists the names of the scorecards whose branch instance has no completedAt. Tapping a name
 * starts SignaturePadActivity with that scorecard and the branch. The scorecards list holds the
 * loaded Scorecard objects, and the adapter's names follow the same order.
 */
package com.telnonix.mobile.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.model.ScorecardBranchInstance;
import com.telnonix.mobile.android.ui.phone.SignaturePadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open checklists (scorecards not yet completed) of the store in the host's "branchId" extra;
 * one opens the signature pad that signs it off.
 */
public class ComplianceFragment extends ListFragment {

    private String branchId;
    /**
     * Entries are added in the same order as the adapter's names, so a list position maps straight
     * to its Scorecard here.
     */
    private List<Scorecard> scorecards = new ArrayList<Scorecard>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The branchId extra is read from the host's intent; onListItemClick reuses it for the
        // extras it passes on.
        branchId = getActivity().getIntent().getStringExtra("branchId");
        ParseQuery<ScorecardBranchInstance> query = ParseQuery.getQuery(ScorecardBranchInstance.class);
        // createWithoutData builds a pointer holding only the id, which is enough for the equality
        // filter and needs no fetch.
        query.whereEqualTo("branch", ParseObject.createWithoutData(Branch.class, branchId));
        // A checklist is open exactly when its instance has no completedAt field.
        query.whereDoesNotExist("completedAt");
        // Including "scorecard" loads the full object, so getName works in the callback without
        // another fetch.
        query.include("scorecard");
        query.findInBackground(new FindCallback<ScorecardBranchInstance>() {
            @Override
            public void done(List<ScorecardBranchInstance> instances, ParseException e) {
                // On an error, or once the fragment has left its activity, the list is left
                // unchanged, because setListAdapter needs a live activity.
                if (e != null || getActivity() == null) {
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (ScorecardBranchInstance instance : instances) {
                    Scorecard scorecard = (Scorecard) instance.get("scorecard");
                    // The cast assumes that "scorecard" holds a Scorecard, which the include above
                    // loads with its data.
                    scorecards.add(scorecard);
                    names.add(scorecard.getName());
                }
                setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            }
        });
    }

    /**
     * SignaturePadActivity parses the data and the "branch" extra by their path segments, so both
     * Uris carry a path of their own ("/scorecard/id", "/branch/id").
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), SignaturePadActivity.class);
        // Example: an objectId "abc" gives "twoway:/scorecard/abc", whose path segments
        // ["scorecard", "abc"] are what Scorecard.getScorecardId accepts.
        intent.setData(Uri.parse("twoway:/scorecard/" + scorecards.get(position).getObjectId()));
        intent.putExtra("branch", "twoway:/branch/" + branchId);
        intent.putExtra("branchId", branchId);
        intent.putExtra("compliance", true);
        startActivity(intent);
    }
}
