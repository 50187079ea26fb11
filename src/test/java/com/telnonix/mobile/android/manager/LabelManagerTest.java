/*
 * Checks LabelManager against stored rows. It saves AgencyLabel rows for another agency and for
 * the signed-in user's agency in two scopes, loads the labels, and expects only the user's own
 * "app" scope rows to replace words.
 */
package com.telnonix.mobile.android.manager;

import static org.junit.Assert.assertEquals;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.AgencyLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agency's own label wording on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LabelManagerTest {

    private static void label(Object agency, String scope, String replaceTarget, String label) throws ParseException {
        AgencyLabel row = new AgencyLabel();
        row.put("agency", agency);
        row.put("scope", scope);
        row.put("replaceTarget", replaceTarget);
        row.put("label", label);
        row.save();
    }

    @Test
    public void answersTheAgencysAppLabelsElseTheTargetItself() throws ParseException {
        ParseObject otherAgency = ParseObject.create("Agency");
        otherAgency.save();
        // Another agency's label for "Shelf" must not reach this user.
        label(otherAgency, "app", "Shelf", "Gondola");
        ParseUser me = TestBackend.signUp("merchandiser");
        label(me.get("agency"), "app", "Product", "SKU");
        // A "web" scope label for the user's own agency, which the app should also ignore.
        label(me.get("agency"), "web", "Shelf", "Bay");

        LabelManager labels = LabelManager.getInstance();
        labels.loadLabels(RuntimeEnvironment.getApplication());
        // loadLabels finishes in the background, so the test waits until "Product" reads "SKU"
        // before checking the rest.
        TestBackend.waitFor(() -> "SKU".equals(labels.getLabelByReplaceTarget("Product")));
        // Neither the other agency's "Gondola" nor the web-scope "Bay" applies, so the target
        // comes back unchanged.
        assertEquals("Shelf", labels.getLabelByReplaceTarget("Shelf"));
        assertEquals("", labels.getLabelByReplaceTarget(""));
    }
}
