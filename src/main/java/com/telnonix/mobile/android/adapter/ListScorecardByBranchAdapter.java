package com.telnonix.mobile.android.adapter;

/**
 * The name ListStoreSurveysAdapter logs under; it has no members of its own.
 */
public class ListScorecardByBranchAdapter {
}
