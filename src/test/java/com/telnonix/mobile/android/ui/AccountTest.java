/*
 * Drives LoginActivity and MainActivity under Robolectric with the Parse backend to check the
 * launcher's redirect, sign-in, sign-out and AccountUtils.isAuthenticated. signIn fills the two
 * fields and clicks the button; alert reads the message of the latest dialog. Sign-in and sign-out
 * finish after a server round-trip, so tests poll with TestBackend.waitFor before asserting, while
 * local checks are read at once. Sign-in fills FunctionDB and TierDB, and sign-out or a missing
 * user wipes them.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.ArrayDB;
import com.telnonix.mobile.android.model.ArrayDataBaseClass;
import com.telnonix.mobile.android.model.TierClass;
import com.telnonix.mobile.android.model.TierDB;
import com.telnonix.mobile.android.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's gate, sign-in and sign-out on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Package-visible and static so other UI tests can sign in the same way. It returns right
     * after the click, before the server answers.
     */
    static LoginActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText(username);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /**
     * Null when no dialog has been shown.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static TierClass tier(String type) {
        TierClass tier = new TierClass();
        tier.setType(type);
        tier.setName("Gold");
        return tier;
    }

    @Test
    public void launcherSendsASignedOutUserToSignIn() {
        ParseUser.logOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user, MainActivity finishes at once and starts LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seededUserSignsInWithFunctionsAndTierThenSeesDailyStats() {
        ParseUser.logOut();
        LoginActivity login = signIn("demo", "demo1234");
        // Sign-in is asynchronous; the started activity shows that it has finished.
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(DailyStatsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        FunctionDB functions = new FunctionDB(context);
        // Sign-in stored the account's functions and tier type in the local tables.
        assertEquals(1, functions.getAllFunctionsCode("0").size());
        assertEquals(1, functions.getAllFunctionsCode("123").size());
        assertEquals("standard", new TierDB(context).selectAll().getType());
        assertTrue(AccountUtils.isAuthenticated(context));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        ParseUser.logOut();
        // A blank username is refused on the device with the empty-field message, before any
        // server call, so no wait is needed.
        LoginActivity login = signIn(" ", "demo1234");
        assertEquals(context.getString(R.string.error_sign_in_empty), alert());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = signIn("demo", "wrong");
        // The wrong password is refused with the server's message, which arrives asynchronously.
        TestBackend.waitFor(() -> "Invalid username/password.".equals(alert()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signOutClearsTheLocalStoresAndOpensSignIn() throws ParseException {
        TestBackend.signUp("merchandiser");
        // A user plus a granted function makes isAuthenticated true, as the last test shows.
        TestBackend.grant("0");
        new TierDB(context).insert(tier("gold"));
        ArrayDataBaseClass value = new ArrayDataBaseClass();
        value.setType("province");
        // One row in each local store, so that sign-out can be seen emptying them all.
        new ArrayDB(context).insertArrayValues(value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.action_sign_out);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The local tables are already empty when the activity finishes, while the server logout
        // is awaited below.
        assertEquals(0, new FunctionDB(context).getAllFunctions("0").size());
        assertEquals(0, new ArrayDB(context).getArrayValues("province").size());
        assertNull(new TierDB(context).selectAll().getType());
        TestBackend.waitFor(() -> ParseUser.getCurrentUser() == null);
    }

    @Test
    public void authenticatedNeedsAUserAFunctionAndATierWithAType() throws ParseException {
        ParseUser user = TestBackend.signUp("merchandiser");
        FunctionDB functions = new FunctionDB(context);
        TierDB tiers = new TierDB(context);
        // A user with no function row is not authenticated.
        assertFalse(AccountUtils.isAuthenticated(context));
        TestBackend.grant("0");
        // A function makes it true while the user has no tier.
        assertTrue(AccountUtils.isAuthenticated(context));

        user.put("tier", ParseObject.create("Tier"));
        // Once the user has a tier, a local tier row with a type is needed as well.
        assertFalse(AccountUtils.isAuthenticated(context));
        tiers.insert(tier(null));
        // A tier row whose type is null still fails.
        assertFalse(AccountUtils.isAuthenticated(context));
        // Deleting first makes the next row the one selectAll returns.
        tiers.delete();
        tiers.insert(tier("gold"));
        assertTrue(AccountUtils.isAuthenticated(context));

        // signed out with functions left behind: not signed in, and the local stores are wiped
        ParseUser.logOut();
        assertFalse(AccountUtils.isAuthenticated(context));
        assertEquals(0, functions.getAllFunctions("0").size());
        assertNull(tiers.selectAll().getType());
    }
}
