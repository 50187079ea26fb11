/*
 * A factory of Branch comparators keyed by an enum. get never reads its argument and always
 * returns the name ordering, which is all NAME_ASCENDING needs while it is the enum's only value.
 */
package com.telnonix.mobile.android.model;

import java.util.Comparator;

/**
 * Sort orders for lists of branches.
 */
public class BranchComparator {

    public enum BranchSortParameter {
        NAME_ASCENDING
    }

    /**
     * NAME_ASCENDING: by name, ignoring case; branches without a name come last.
     */
    public static Comparator<Branch> get(BranchSortParameter parameter) {
        return new Comparator<Branch>() {
            @Override
            public int compare(Branch first, Branch second) {
                String firstName = first.getName();
                String secondName = second.getName();
                if (firstName == null || secondName == null) {
                    // Null names sort last. A null first name against a named second gives 1, a
                    // named first against a null second gives -1, and two null names tie at 0.
                    return firstName == null ? (secondName == null ? 0 : 1) : -1;
                }
                // For example, "alpha" sorts before "Beta", because case is ignored.
                return firstName.compareToIgnoreCase(secondName);
            }
        };
    }
}
