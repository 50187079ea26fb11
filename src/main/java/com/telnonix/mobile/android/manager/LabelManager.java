/*
 * Keeps one process-wide list of AgencyLabel rows. loadLabels fills it and getLabelByReplaceTarget
 * reads it to substitute wording. Until a load completes the list is empty, so every lookup
 * returns its input unchanged. The query runs in the background and the list is swapped in its
 * callback, so a lookup may see the old list or the new one depending on timing.
 */
package com.telnonix.mobile.android.manager;

import android.content.Context;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.model.AgencyLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the agency's own wording for app labels (AgencyLabel rows) and answers label lookups.
 */
public class LabelManager {

    /**
     * Created lazily by getInstance. Because getInstance is synchronized, two threads cannot each
     * create an instance.
     */
    private static LabelManager instance;

    /**
     * Starts empty and is only ever replaced as a whole, never edited in place.
     */
    private List<AgencyLabel> labels = new ArrayList<>();

    public static synchronized LabelManager getInstance() {
        if (instance == null) {
            instance = new LabelManager();
        }
        return instance;
    }

    /**
     * Needs a signed-in user. Online, the labels come from the server and replace those pinned
     * for the user; offline, they come from that pin.
     */
    public void loadLabels(final Context context) {
        // There is one pin name per user, so a second account on the device neither reads nor
        // clears the first account's labels. getCurrentUser must be non-null here.
        final String pinName = "agencyLabels" + ParseUser.getCurrentUser().getObjectId();
        AgencyLabel.findInBackground(pinName, context, new FindCallback<AgencyLabel>() {
            @Override
            public void done(final List<AgencyLabel> objects, ParseException e) {
                // On error the list is left as it was, so lookups keep whatever was loaded before.
                if (e == null) {
                    labels = objects;
                    if (AppStatus.getInstance(context).isOnline()) {
                        // The pin is written only after the unpin callback fires, so the old
                        // pinned set is cleared before the fresh one is stored. Pinning first and
                        // unpinning afterwards would delete the new copy.
                        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(pinName, objects);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The agency's label for replaceTarget, or replaceTarget itself when the agency has none.
     */
    public String getLabelByReplaceTarget(String replaceTarget) {
        // A linear scan in which the first match wins: if two rows share a target, the earlier
        // row's label is used. replaceTarget must be non-null.
        for (AgencyLabel label : labels) {
            if (replaceTarget.equals(label.getReplaceTarget())) {
                return label.getLabel();
            }
        }
        // For example, with no row for "Store", the call returns "Store" unchanged.
        return replaceTarget;
    }
}
