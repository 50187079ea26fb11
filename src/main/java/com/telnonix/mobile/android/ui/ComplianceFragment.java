package com.telnonix.mobile.android.ui;

import android.support.v4.app.Fragment;

/** SKELETON: filled by its issue. */
public class ComplianceFragment extends Fragment {
}
