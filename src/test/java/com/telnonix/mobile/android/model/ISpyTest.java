/*
 * Checks iSpy's paged list, agency-wide stats finder, fetch by link and link parsing against the
 * Parse backend. setUp signs up a merchandiser and saves one Principle. report saves an iSpy in
 * that user's agency, optionally created by a given user, with or without a principle and a saved
 * Photo. page lists one page of messages through the "ispy" pin label, with or without a principle
 * filter.
 */
package com.telnonix.mobile.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.Await;
import com.telnonix.mobile.android.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listing, opening and counting iSpy reports on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ISpyTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ParseUser me;
    private Principle principle;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        principle = new Principle();
        principle.save();
    }

    /**
     * A null by leaves createdBy unset, so the report does not count as the signed-in user's.
     */
    private iSpy report(String message, ParseUser by, boolean withPhoto, Principle principle) throws ParseException {
        iSpy report = new iSpy();
        report.setMessage(message);
        report.setAgency((Agency) me.get("agency"));
        if (by != null) {
            report.setCreatedBy(by);
        }
        if (principle != null) {
            report.setPrinciple(principle);
        }
        if (withPhoto) {
            Photo photo = new Photo();
            photo.save();
            report.setPhoto(photo);
        }
        report.save();
        return report;
    }

    private List<String> messages(List<iSpy> reports) {
        List<String> messages = new ArrayList<>();
        for (iSpy report : reports) {
            messages.add(report.getMessage());
        }
        return messages;
    }

    private List<String> page(Principle principle, int page) throws ParseException {
        Await<List<iSpy>> found = new Await<>();
        iSpy.findInBackground(context, "ispy", found::set, principle, page, false);
        return messages(found.get());
    }

    @Test
    public void listsMyReportsWithPhotosNewestFirst() throws ParseException {
        report("first", me, true, null);
        report("no photo", me, false, null);
        report("not mine", null, true, null);
        report("second", me, true, principle);

        // "no photo" drops for lacking a photo and "not mine" for lacking the user, and the rest
        // come newest first.
        assertEquals(Arrays.asList("second", "first"), page(null, 0));
        // Only "second" carries the principle.
        assertEquals(Arrays.asList("second"), page(principle, 0));
        // Both matches fit on page 0, so page 1 is empty.
        assertEquals(Arrays.asList(), page(null, 1));

        // The stats finder counts the whole agency's reports, with or without photos.
        Await<List<iSpy>> stats = new Await<>();
        iSpy.findInBackground(stats::set);
        // All four come back newest first, including the reports the list above leaves out.
        assertEquals(Arrays.asList("second", "not mine", "no photo", "first"), messages(stats.get()));
    }

    @Test
    public void opensOneOfMyReportsByItsLink() throws ParseException {
        iSpy mine = report("mine", me, false, null);
        iSpy notMine = report("not mine", null, true, null);

        Await<iSpy> found = new Await<>();
        // The id goes through getUri and getiSpyId before the fetch, so the link round-trip is
        // checked too.
        iSpy.getInBackground(context, "ispy", iSpy.getiSpyId(mine.getUri()), found::set);
        assertEquals("mine", found.get().getMessage());

        Await<iSpy> missing = new Await<>();
        // notMine has no createdBy, so fetching it as the user fails with OBJECT_NOT_FOUND even
        // though it exists.
        iSpy.getInBackground(context, "ispy", notMine.getObjectId(), missing::set);
        assertEquals(ParseException.OBJECT_NOT_FOUND, missing.error().getCode());
        try {
            // A branch link is rejected, and the message quotes the whole URI.
            iSpy.getiSpyId(Uri.parse("twoway:branch/" + mine.getObjectId()));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid URI for ispy: twoway:branch/" + mine.getObjectId(), e.getMessage());
        }
    }
}
