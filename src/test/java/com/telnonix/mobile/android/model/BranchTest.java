/*
 * Checks Branch's paged store list, text search, single fetches, offline pin, promotion filter and
 * deep-link parsing against a live Parse backend under Robolectric. Each test starts from setUp
 * with a newly signed-up merchandiser, a Retailer in that user's own agency, and a unique tag that
 * starts every branch name, so the name assertions see only rows made by that test. The branch
 * helper builds an unsaved Branch and saved stores it; page and names turn one page of results
 * into a list of names. Each asynchronous call reports through an Await handed to it as the
 * callback, read back with get for the value or error for the ParseException.
 */
package com.telnonix.mobile.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.Await;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.ui.FunctionDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Store lists, search, fetches and links on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BranchTest {

    /**
     * Robolectric's application, which Branch uses for its queries and FunctionDB for its local
     * table.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The signed-up user; its object id also forms the pin label that page reads and writes.
     */
    private ParseUser me;
    private Retailer myRetailer;
    private String tag;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        // Branches under this retailer belong to the user's agency, which the agency-wide list and
        // the full search rely on.
        myRetailer = retailer(me.get("agency"), "Retailer");
        // Prefixing every name with this tag keeps rows left by earlier tests out of the name
        // assertions.
        tag = TestBackend.unique("b");
    }

    /**
     * Takes agency as Object because callers pass the untyped value of me.get("agency") as well as
     * new Agency rows.
     */
    private static Retailer retailer(Object agency, String name) throws ParseException {
        Retailer retailer = new Retailer();
        retailer.put("Name", name);
        retailer.put("agency", agency);
        retailer.save();
        return retailer;
    }

    private static ParseObject newAgency() throws ParseException {
        ParseObject agency = ParseObject.create("Agency");
        agency.save();
        return agency;
    }

    /**
     * keyValues alternates key and value, so an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. A null retailer or user leaves that field unset, and the
     * branch comes back unsaved so callers can either save it alone or batch it.
     */
    private Branch branch(String name, Retailer retailer, ParseUser user, Object... keyValues) {
        Branch branch = new Branch();
        branch.setName(name);
        if (retailer != null) {
            branch.put("retailer", retailer);
        }
        if (user != null) {
            branch.put("user", user);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            branch.put((String) keyValues[i], keyValues[i + 1]);
        }
        return branch;
    }

    private Branch saved(Branch branch) throws ParseException {
        branch.save();
        return branch;
    }

    /**
     * The label "myStores" plus the user's id is the same pin the offline test fills, and a null
     * near applies no distance filter.
     */
    private List<Branch> page(int page, boolean filterByUser, ParseGeoPoint near) throws ParseException {
        Await<List<Branch>> found = new Await<>();
        Branch.findInBackground(context, "myStores" + me.getObjectId(), found::set, page, filterByUser, near);
        return found.get();
    }

    private static List<String> names(List<Branch> branches) {
        List<String> names = new ArrayList<>();
        for (Branch branch : branches) {
            names.add(branch.getName());
        }
        return names;
    }

    @Test
    public void aFailedQueryReachesTheCallerOfEachModel() throws Exception {
        TestBackend.endSession(); // every query now fails on the server
        Await<List<Branch>> branches = new Await<>();
        // Each model's finder gets its own Await so that one failing call cannot hide whether
        // another reported its error.
        Branch.findInBackground(branches::set, context);
        Await<List<iSpy>> reports = new Await<>();
        iSpy.findInBackground(reports::set);
        Await<List<ScheduleTarget>> targets = new Await<>();
        ScheduleTarget.findInBackground(Calendar.getInstance(), targets::set);
        Await<List<AgencyLabel>> labels = new Await<>();
        AgencyLabel.findInBackground("agencyLabels" + me.getObjectId(), context, labels::set);
        try {
            for (Await<?> query : Arrays.asList(branches, reports, targets, labels)) {
                assertEquals(ParseException.INVALID_SESSION_TOKEN, query.error().getCode());
            }
        } finally {
            ParseUser.logOut(); // the next test signs up afresh
        }
    }

    @Test
    public void listKeepsAgencyOrUserBranchesAndDropsInactiveOnes() throws ParseException {
        // A retailer in a new agency, so branches under it are outside the user's agency.
        Retailer otherRetailer = retailer(newAgency(), "Other");
        saved(branch(tag + "-1", myRetailer, null));
        saved(branch(tag + "-2", myRetailer, me, "active", false));
        saved(branch(tag + "-3", otherRetailer, me));
        saved(branch(tag + "-4", myRetailer, me, "active", true));
        Branch shared = saved(branch(tag + "-5", otherRetailer, null, "users", Arrays.asList(me)));

        // Without the user filter: -1 stays even though it has no "active" field, -2 drops because
        // active is false, and -3 and -5 drop because their retailer is in another agency, leaving
        // -1 and -4 in name order.
        assertEquals(Arrays.asList(tag + "-1", tag + "-4"), names(page(0, false, null)));
        // With the user filter only the "user" pointer counts: -2 still drops as inactive, -3
        // joins despite its foreign agency, and -5 stays out because the user appears only in its
        // "users" array.
        assertEquals(Arrays.asList(tag + "-3", tag + "-4"), names(page(0, true, null)));

        // Function 114 matches the "users" array instead of the "user" pointer.
        Functionality function = new Functionality();
        function.setCode("114");
        // Once this row is in the device's function table, -3 and -4 no longer match, so the list
        // switches its test from the "user" pointer to the "users" array.
        new FunctionDB(context).insertFunction(function);
        assertEquals(Arrays.asList(shared.getName()), names(page(0, true, null)));
    }

    @Test
    public void blackOpsUserSearchesEveryAgencysBranches() throws ParseException {
        saved(branch(tag + "-mine", myRetailer, me));
        // A retailer that matches too: on the stand-in's PostgreSQL an empty inner query also
        // matches branches without a retailer (parse-server issue 6991).
        saved(branch(tag + "-other", retailer(newAgency(), tag), null));
        // Signing up makes this new account the current user, so the search below runs as a user
        // with no link to either branch.
        TestBackend.signUp("BLACKOPS-USER");

        Await<List<Branch>> found = new Await<>();
        Branch.findInBackground(tag, false, true, found::set, context);
        // -other comes back through its retailer name, even though that retailer's agency belongs
        // to neither user.
        assertEquals(Arrays.asList(tag + "-mine", tag + "-other"), names(found.get()));
    }

    @Test
    public void listPagesBy25AndKeepsBranchesWithin5Km() throws ParseException {
        List<Branch> branches = new ArrayList<>();
        // All 25 share one point, about 22 km from the search point used below.
        for (int i = 0; i < 25; i++) {
            branches.add(branch(tag + String.format("-%02d", i), myRetailer, me, "geoLocation", new ParseGeoPoint(-26.0, 28.0)));
        }
        // "-near" sorts after "-00" to "-24", because letters sort after digits, so it is the 26th
        // row in name order.
        branches.add(branch(tag + "-near", myRetailer, me, "geoLocation", new ParseGeoPoint(-26.2, 28.04)));
        ParseObject.saveAll(branches);

        // A full first page shows that the page size is 25.
        assertEquals(25, page(0, true, null).size());
        // Page 1 starts after the first 25 rows, so it holds only the 26th.
        assertEquals(Arrays.asList(tag + "-near"), names(page(1, true, null)));
        // 0.03 degrees of latitude is about 3.3 km; the others are about 22 km away.
        assertEquals(Arrays.asList(tag + "-near"), names(page(0, true, new ParseGeoPoint(-26.23, 28.04))));
    }

    @Test
    public void searchMatchesNameAddressOrRetailerName() throws ParseException {
        // Matches the tag only by name, is in the user's agency, and has no user.
        saved(branch(tag + "-name", myRetailer, null));
        // Its name does not contain the tag; only the address does.
        saved(branch("a address match", myRetailer, me, "address", "1 " + tag + " Road"));
        // Its name does not contain the tag; only the retailer's name does.
        saved(branch("a retailer match", retailer(me.get("agency"), tag + " Stores"), me));
        // Matches by name but sits under a foreign agency.
        saved(branch(tag + "-elsewhere", retailer(newAgency(), "Other"), me));

        Await<List<Branch>> full = new Await<>();
        // The upper-cased query still finds all three, so matching ignores case, while -elsewhere
        // stays out because its agency is not the user's.
        Branch.findInBackground(tag.toUpperCase(), false, false, full::set, context);
        assertEquals(Arrays.asList("a address match", "a retailer match", tag + "-name"), names(full.get()));

        // The light search (no includes) keeps the user's own matches.
        Await<List<Branch>> light = new Await<>();
        Branch.findInBackground(tag, true, true, light::set, context);
        // -name drops because it has no user, and -elsewhere now appears, so this search does not
        // check the agency.
        assertEquals(Arrays.asList("a address match", "a retailer match", tag + "-elsewhere"), names(light.get()));
    }

    @Test
    public void fetchesOneBranchByIdOrStoreCode() throws ParseException {
        // storeCode equals the tag so that the lookup by store code below can find this branch.
        Branch mine = saved(branch(tag, myRetailer, me, "storeCode", tag));
        Branch notMine = saved(branch(tag + "-x", myRetailer, null));

        Await<Branch> byId = new Await<>();
        // With the filter on, the user's own branch is found by its object id.
        Branch.getInBackground(context, mine.getObjectId(), true, byId::set);
        assertEquals(tag, byId.get().getName());
        Await<Branch> byCode = new Await<>();
        Branch.getInBackgroundByStoreID(context, tag, true, byCode::set);
        assertEquals(mine.getObjectId(), byCode.get().getObjectId());
        Await<Branch> unfiltered = new Await<>();
        // This overload applies no user filter and returns a branch the user does not own.
        Branch.getInBackground(notMine.getObjectId(), unfiltered::set);
        assertEquals(tag + "-x", unfiltered.get().getName());

        Await<Branch> filtered = new Await<>();
        Branch.getInBackground(context, notMine.getObjectId(), true, filtered::set);
        // With the filter on, the same id fails with OBJECT_NOT_FOUND and a message that names the
        // id.
        assertEquals(ParseException.OBJECT_NOT_FOUND, filtered.error().getCode());
        assertEquals("No branch with id " + notMine.getObjectId() + " was found.", filtered.error().getMessage());
    }

    @Test
    public void offlineListComesFromThePin() throws ParseException {
        saved(branch(tag + "-1", myRetailer, me));
        // Pins page 0 under the same label page() uses, so it holds only -1.
        ParseObject.pinAll("myStores" + me.getObjectId(), page(0, true, null));
        // Saved after the pin, so -2 exists only on the server.
        saved(branch(tag + "-2", myRetailer, me));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes Branch read the pin, which is why -2 is missing from
        // the result.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList(tag + "-1"), names(page(0, true, null)));
    }

    @Test
    public void keepsMyBranchesOfAPromotionSortedByName() {
        // Created without data, so no server call is made and only its id can be compared.
        ParseUser other = ParseObject.createWithoutData(ParseUser.class, "someoneElse");
        // Unsaved branches are enough, because the filter works on the list in memory.
        List<Branch> branches = Arrays.asList(branch("c", null, me), branch("B", null, other),
                branch("b", null, null), branch("A", null, me));
        // Keeps only the branches whose user is me ("c" and "A"), drops the ones with another user
        // or none, and sorts them by name.
        assertEquals(Arrays.asList("A", "c"), names(Branch.getUserBranchesByUserID(branches)));
        // A null list gives null rather than an empty list.
        assertNull(Branch.getUserBranchesByUserID(null));
    }

    @Test
    public void deepLinkRoundTripsAndRejectsOtherPaths() {
        // An unsaved Branch with only an object id is enough for getUri.
        Branch branch = ParseObject.createWithoutData(Branch.class, "abc123");
        // getUri and getBranchId round-trip the object id.
        assertEquals("abc123", Branch.getBranchId(branch.getUri()));
        assertNull(Branch.getBranchId(null));
        try {
            // A URI for another path throws a RuntimeException whose message includes the whole
            // URI.
            Branch.getBranchId(Uri.parse("twoway://ispy/abc123"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid URI for branch: twoway://ispy/abc123", e.getMessage());
        }
    }
}
