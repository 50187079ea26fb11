/*
 * Shared test helpers that create server-side data and wait for asynchronous results. signUp
 * creates a fresh agency and user, grant writes a local function row, and waitFor pumps the main
 * looper so SDK callbacks run while the test thread waits. Unique names keep tests from seeing
 * each other's rows.
 */
package com.telnonix.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.ui.FunctionDB;

import org.robolectric.RuntimeEnvironment;

import bolts.Task;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test data on the stand-in backend (stubs/backend.sh), made afresh by each test. */
public final class TestBackend {

    private TestBackend() {
    }

    /** A unique text, so that no test sees another's data. */
    public static String unique(String prefix) {
        // The prefix, a hyphen, and the first 8 hex digits of a random UUID.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs up and signs in a new user of a new agency; returns the signed-in user. */
    public static ParseUser signUp(String userType) throws ParseException {
        ParseObject agency = ParseObject.create("Agency");
        agency.put("name", unique("agency"));
        // The agency is saved first so that the user's "agency" field points at a stored row.
        agency.save();
        ParseUser user = ParseObject.create(ParseUser.class); // the registered _User subclass (model.User)
        user.setUsername(unique("user"));
        user.setPassword("secret123");
        user.put("firstName", "Test");
        user.put("lastName", "User");
        user.put("userType", userType);
        user.put("agency", agency);
        // signUp also makes the new user the current one, so the app's code sees them as signed
        // in.
        user.signUp();
        return user;
    }

    /** Ends the signed-in user's session on the server, as a sign-out elsewhere does; the app keeps its token. */
    public static void endSession() throws Exception {
        Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        // Blocks the test thread until the lookup ends, so the session can be deleted straight
        // away.
        session.waitForCompletion();
        session.getResult().delete();
    }

    /** Gives the user a function as sign-in does (a FunctionDB row of type "0"); "0" lets MainActivity open. */
    public static void grant(String code) {
        Functionality function = new Functionality();
        function.setCode(code);
        function.setType("0");
        // Written straight into the local FunctionDB, with no server call.
        new FunctionDB(RuntimeEnvironment.getApplication()).insertFunction(function);
    }

    /** Runs the main looper (where the SDK's callbacks land) until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt sets the thread's interrupted flag again and ends the wait at once,
                // skipping the timeout check.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // The condition is checked once more after the loop, so one that became true on the last
        // pass still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
