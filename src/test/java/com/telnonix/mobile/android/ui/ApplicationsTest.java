/*
 * Tests the credit-application screens under Robolectric against records each test saves through
 * Parse. Before each test a user is signed up. The application helper then saves records with a
 * random number. open() builds MainActivity and switches it to the store-code section, and
 * submit() types a code and presses the button. The tests then check the status-grouped list, the
 * detail screen and its map markers, and the handoff from a store page. open() must come before
 * submit(), and records must be saved before the screen queries them.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.adapter.ApplicationSectionAdapter;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.ui.phone.ApplicationDetailActivity;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;
import java.util.function.BooleanSupplier;

/** Credit applications: lookup by store code, the list by status, an application's detail and map. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

    /**
     * Replaced before every test; the detail test copies this user's agency value onto the
     * retailer it saves.
     */
    private ParseUser user;

    /**
     * Runs before each test, so every test starts with a freshly signed-up user.
     */
    @Before
    public void signIn() throws ParseException {
        user = TestBackend.signUp("USER");
        TestBackend.grant("0");
    }

    /** The main screen switched to its store code section from the menu. */
    private static MainActivity open() {
        // setup() runs the whole launch lifecycle, so the menu exists when the next line clicks
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_applications);
        // Runs the tasks the menu click posted to the main thread before the caller looks up the
        // section's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A saved application of the consultant code; its number is returned. */
    public static int application(String code, String status, String start, String... more) throws ParseException {
        // nextInt(Integer.MAX_VALUE) gives a value from 0 to MAX_VALUE - 1. Callers use the
        // returned number to find the row's label and the detail extra.
        int number = new Random().nextInt(Integer.MAX_VALUE);
        ParseObject application = ParseObject.create("Application");
        application.put("storeCode", code);
        application.put("applicationNumber", number);
        application.put("currentStatus", status);
        application.put("product", "Gold card");
        application.put("applicationStart", start);
        // more holds key/value pairs, so its length must be even; an odd length throws
        // ArrayIndexOutOfBoundsException on the last key. For example, ("reason", "") puts an
        // empty reason.
        for (int i = 0; i < more.length; i += 2) {
            application.put(more[i], more[i + 1]);
        }
        // Parse's save() is the blocking call, so the record exists before any screen asks for it.
        application.save();
        return number;
    }

    /**
     * Returns the field so the caller can read the error set on it.
     */
    private static EditText submit(MainActivity host, String code) {
        EditText field = host.findViewById(R.id.store_code_edit);
        field.setText(code);
        host.findViewById(R.id.submit_button).performClick();
        return field;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void submittedCodeListsApplicationsByStatusAndIsSaved() throws Exception {
        // A unique code means only the three applications saved below match the lookup.
        String code = TestBackend.unique("code");
        int latest = application(code, "Activated", "2017-03-05T10:20:30Z");
        application(code, "Declined", "2017-03-04T08:00:00Z");
        application(code, "Activated", "2017-03-01T08:00:00Z");
        MainActivity host = open();
        submit(host, code);
        RecyclerView list = host.findViewById(R.id.application_list);
        // The adapter only appears after the lookup answers, so nothing is read before it is set.
        TestBackend.waitFor(() -> list.getAdapter() != null);
        ApplicationSectionAdapter adapter = (ApplicationSectionAdapter) list.getAdapter();
        // Two Activated and one Declined give two groups, with Activated first.
        assertEquals("Activated", adapter.getGroups().get(0).getTitle());
        assertEquals("Declined", adapter.getGroups().get(1).getTitle());

        // Expanding group 0 adds its two rows. The list is measured and laid out by hand so that
        // getChildAt has views to return.
        adapter.toggleGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 0 is the group header with its count of 2. Child 1 is the first row under it, and
        // that row is the application with the latest start.
        assertEquals("Activated (2)", text(list.getChildAt(0).findViewById(android.R.id.text1)));
        View row = list.getChildAt(1);
        assertEquals("# " + latest, text(row.findViewById(R.id.application_number)));
        assertEquals("Gold card", text(row.findViewById(R.id.product)));
        assertEquals("Sun, Mar 5, '17", text(row.findViewById(R.id.application_start)));
        // Clicking the row starts the detail screen, passing the application number as a string
        // extra.
        row.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ApplicationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(latest), detail.getStringExtra(ApplicationDetailActivity.EXTRA_APPLICATION_ID));

        // The code is saved: the field shows it next time.
        MainActivity next = open();
        // A fresh MainActivity reads back the code that the earlier submit stored.
        assertEquals(code, text(next.findViewById(R.id.store_code_edit)));
    }

    @Test
    public void shortOrUnknownCodesAreRefused() {
        MainActivity host = open();
        // This code is refused at once, so the error is read without waiting.
        EditText field = submit(host, " ab ");
        assertEquals("Please provide a store code", field.getError().toString());
        String unknown = TestBackend.unique("nocode");
        submit(host, unknown);
        // An unknown code is only refused after the lookup answers, so the test waits for that
        // exact message.
        TestBackend.waitFor(() -> field.getError() != null
                && field.getError().toString().equals(unknown + " is not a valid consultant code"));
        // After the refusal the code section stays visible and no code is stored.
        assertEquals(View.VISIBLE, host.findViewById(R.id.lineLayout_code).getVisibility());
        assertEquals("", SharedPreferencesUtils.getStoreCode(host));
    }

    @Test
    public void detailShowsFieldsStatusColourAndMap() throws Exception {
        String code = TestBackend.unique("code");
        // The retailer carries the user's agency. The store links to it and gets a name, the code
        // and a geo point; the store's name becomes its marker title.
        Retailer retailer = ParseObject.create(Retailer.class);
        retailer.put("agency", user.get("agency"));
        retailer.save();
        Branch store = new Branch();
        store.put("Name", "Store " + code);
        store.put("storeCode", code);
        store.put("retailer", retailer);
        store.put("geoLocation", new ParseGeoPoint(-26.1, 28.0));
        store.save();
        // An empty reason is expected to show as N/A.
        int number = application(code, "Activated", "2017-03-05T10:20:30Z", "reason", "");
        Context context = RuntimeEnvironment.getApplication();
        // Stores the code as if it had been submitted earlier on the main screen.
        SharedPreferencesUtils.saveStoreCode(context, code);
        // The last known GPS fix is set before the activity starts, so the "My location" marker
        // can be placed.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.2);
        here.setLongitude(28.05);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Built from the same extra that a row click sends.
        ApplicationDetailActivity detail = Robolectric.buildActivity(ApplicationDetailActivity.class,
                new Intent(context, ApplicationDetailActivity.class)
                        .putExtra(ApplicationDetailActivity.EXTRA_APPLICATION_ID, String.valueOf(number))).setup().get();
        TextView status = detail.findViewById(R.id.application_status);
        // The fields fill only after the application arrives, so the test waits for the status.
        TestBackend.waitFor(() -> status.getText().length() > 0);
        assertEquals("# " + number, detail.getTitle().toString());
        assertEquals("Activated", status.getText().toString());
        // An Activated status is drawn in theme_secondary_color.
        assertEquals(context.getResources().getColor(R.color.theme_secondary_color), status.getCurrentTextColor());
        assertEquals("N/A", text(detail.findViewById(R.id.referral_reason)));
        assertEquals("Sun, Mar 5, '17", text(detail.findViewById(R.id.application_start)));

        // The one-element array lets the callback lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        // Markers are expected in order: the user's location first, then the store.
        TestBackend.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        assertEquals("My location", map[0].getMarkers().get(0).getTitle());
        assertEquals("Store " + code, map[0].getMarkers().get(1).getTitle());
        // once both are known, a line joins them and the store's 2 km circle shows; so again after
        // a location update that comes once the map is laid out
        BooleanSupplier lineAndCircle = () -> map[0].getPolylines().size() == 1 && map[0].getCircles().size() == 1;
        TestBackend.waitFor(lineAndCircle);
        here.setLatitude(-26.3);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Calls onConnected directly to deliver the moved location. The counts stay at one each,
        // so redrawing replaces the line and circle instead of adding more.
        detail.onConnected(null);
        TestBackend.waitFor(lineAndCircle);
    }

    @Test
    public void detailLeftBeforeItsApplicationArrivesTakesTheReplyQuietly() throws Exception {
        // No store is saved for this code; only the application exists.
        int number = application(TestBackend.unique("code"), "Activated", "2017-03-05T10:20:30Z");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<ApplicationDetailActivity> detail = Robolectric.buildActivity(ApplicationDetailActivity.class,
                new Intent(context, ApplicationDetailActivity.class)
                        .putExtra(ApplicationDetailActivity.EXTRA_APPLICATION_ID, String.valueOf(number))).create().start();
        TextView status = detail.get().findViewById(R.id.application_status);
        detail.stop().destroy(); // the user leaves as soon as the screen has asked for the application
        // The reply still fills the view of the destroyed screen, and its colour is set without an
        // error.
        TestBackend.waitFor(() -> status.getText().length() > 0);
        assertEquals(context.getResources().getColor(R.color.theme_secondary_color), status.getCurrentTextColor());
    }

    @Test
    public void storePageOpensApplicationsForItsCode() {
        Branch store = new Branch();
        store.put("storeCode", TestBackend.unique("code"));
        // The activity is built but not created; onCreditAppNewClick needs only the store's code.
        StoreTabPageActivity page = Robolectric.buildActivity(StoreTabPageActivity.class).get();
        page.onCreditAppNewClick(store);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Launching MainActivity with that intent puts the store's code into the field.
        MainActivity host = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(store.getString("storeCode"), text(host.findViewById(R.id.store_code_edit)));
    }
}
