/*
 * Supplies a Comparator that sorts iSpy objects by createdAt, newest first. Objects with no
 * createdAt sort ahead of all dated ones.
 */
package com.telnonix.mobile.android.model;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders iSpy reports newest first; reports not yet saved (no createdAt) come first.
 */
public class iSpyComparator {

    public static Comparator<iSpy> get() {
        return new Comparator<iSpy>() {
            @Override
            public int compare(iSpy first, iSpy second) {
                Date firstDate = first.getCreatedAt();
                Date secondDate = second.getCreatedAt();
                if (firstDate == null || secondDate == null) {
                    // Example: if first has no date and second does, the result is -1, so first
                    // sorts earlier. If both have no date, the result is 0.
                    return firstDate == null ? (secondDate == null ? 0 : -1) : 1;
                }
                // The arguments are reversed here, so a later date sorts first.
                return secondDate.compareTo(firstDate);
            }
        };
    }
}
