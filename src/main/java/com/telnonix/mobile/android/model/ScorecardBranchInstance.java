/*
 * Parse model linking one scorecard to one branch. It builds the query that finds those links for
 * a scorecard and branch pair, runs a query in the background, and stores the signature file.
 */
package com.telnonix.mobile.android.model;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * A scorecard as filled in at one branch, signed off with a signature.
 */
@ParseClassName(ScorecardBranchInstance.CLASS_NAME)
public class ScorecardBranchInstance extends ParseObject {

    public static final String CLASS_NAME = "ScorecardBranchInstance";

    public static ParseQuery<ScorecardBranchInstance> createQueryByInstance(Scorecard scorecard, Branch branch) {
        ParseQuery<ScorecardBranchInstance> query = new ParseQuery<ScorecardBranchInstance>(ScorecardBranchInstance.class);
        // Both conditions must hold, so only links for this exact scorecard and branch pair match.
        query.whereEqualTo("scorecard", scorecard);
        query.whereEqualTo("branch", branch);
        return query;
    }

    public static void findInBackground(FindCallback<ScorecardBranchInstance> callback, ParseQuery<ScorecardBranchInstance> query) {
        // The callback gets the matching rows, or an empty list when there are none.
        query.findInBackground(callback);
    }

    public void setSignature(ParseFile signature) {
        put("signature", signature);
    }
}
