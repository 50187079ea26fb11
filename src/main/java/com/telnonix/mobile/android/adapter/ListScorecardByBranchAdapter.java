package com.telnonix.mobile.android.adapter;

/** SKELETON: filled by its issue. */
public class ListScorecardByBranchAdapter {
}
