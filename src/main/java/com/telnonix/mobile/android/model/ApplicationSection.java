/*
 * Groups Application items under a title for an expandable RecyclerView list, comparing sections
 * by identity so equal-looking sections stay distinct.
 */
package com.telnonix.mobile.android.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ApplicationSection extends ExpandableGroup<Application> {

    public ApplicationSection(String title, List<Application> items) {
        super(title, items);
    }

    // Sections are equal only to themselves
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
