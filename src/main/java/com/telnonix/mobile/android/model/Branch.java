/*
 * Parse subclass for "Branch" records that builds and runs the branch queries for lists, paging,
 * search, and lookups by object ID or store code. createQuery, createSearchQuery and
 * createQueryNoLimit share one access rule. A user whose userType is "BLACKOPS-USER" skips
 * ownership and agency filters. For anyone else, userFilters checks the local function table for
 * code "114": if found, it fills the static userArrayList, which the builder reads on its next
 * line to match the "users" array; if not, the builder matches the single "user" pointer. Every
 * runner except the pinned getInBackground wraps its callback in BranchFindCallback. Branch URIs
 * use the "twoway" scheme with path branch/<objectId>.
 */
package com.telnonix.mobile.android.model;

import android.content.Context;
import android.net.Uri;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.ui.FunctionDB;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ParseClassName(Branch.CLASS_NAME)
public class Branch extends ParseObject {

    public Branch() {
        super();
    }

    /**
     * Tag for the debug logs that BranchFindCallback writes on each result.
     */
    private static final String TAG = LogUtils.makeLogTag(Branch.class);
    /**
     * Shared by all builders. Every userFilters call replaces it, and the builder reads it right
     * after that call. It holds the current user when function "114" is present and is empty
     * otherwise.
     */
    private static ArrayList<ParseUser> userArrayList;

    public static final String CLASS_NAME = "Branch";

    // Public Functions
    public String getName() {
        return getString("Name");
    }

    public void setName(String name) {
        put("Name", name);
    }

    public String getAddress() {
        return getString("address");
    }

    public Retailer getRetailer() {
        return (Retailer) get("retailer");
    }

    public ParseUser getUser() {
        return (ParseUser) get("user");
    }

    public ParseGeoPoint getGeoLocation() {
        return getParseGeoPoint("geoLocation");
    }

    public Region getRegion() {
        return (Region) get("region");
    }

    //Filters to be used to retrieve data from server following on from user class
    private static boolean userFilters(Context context) {

        boolean check = false;
        // A fresh list on each call, so a previous call's user never carries into the next query.
        userArrayList = new ArrayList<>();

        FunctionDB db = new FunctionDB(context);
        // Only whether any function with code "114" exists matters; its contents are not read.
        List<Functionality> list = db.getAllFunctionsCode("114"); //Reads local db for matching function

        if (list.size() > 0) {
            check = true;

            ParseUser user = ParseUser.getCurrentUser();
            userArrayList.add(user);
        }
        return check;
    }

    private static ParseQuery<Branch> createQuery(boolean filterByUser, Context context) {

        // Limited to the current user's agency when both a user and an agency exist; otherwise it
        // carries no constraint and matches any retailer.
        ParseQuery<Retailer> innerRetailerQuery = new ParseQuery<Retailer>(Retailer.class);
        if (ParseUser.getCurrentUser()!=null) {
            Agency agency = (Agency) ParseUser.getCurrentUser().get("agency");
            if (agency != null) { innerRetailerQuery.whereEqualTo("agency", agency); }
        }

        ParseQuery<Branch> query = new ParseQuery<Branch>(Branch.class);
        // Included so the user and retailer pointers come back fetched with each branch.
        query.include("user");
        query.include("retailer");

        //Filter for allowing blackops user to access all branches in application
        if(Branch.isBlackOpsUser().equals(false)) {
            // With filterByUser true, the branch must belong to the user, through either the
            // "users" array or the "user" pointer. With false, only users without function "114"
            // are held to their agency's retailers; users with it get no ownership or agency
            // filter.
            if (filterByUser) {
                if (userFilters(context)) {
                    query.whereContainedIn("users", userArrayList);
                } else {
                    query.whereEqualTo("user", ParseUser.getCurrentUser());
                }
            } else {
                if (!userFilters(context)) {
                    query.whereMatchesQuery("retailer", innerRetailerQuery);
                }
            }
        }
        // Drops branches whose active field equals false.
        query.whereNotEqualTo("active", false);
        query.addAscendingOrder("Name");
        // Returns at most 100 branches sorted by Name; the paged findInBackground lowers this to
        // 25.
        query.setLimit(100);

        return query;

    }

    /**
     * Matches searchQuery as a case-insensitive regular expression against the branch name, the
     * branch address or the retailer's name, joined with ParseQuery.or. It then applies the same
     * access rule as createQuery. Regex characters keep their meaning, so "a.c" also matches
     * "abc".
     */
    public static ParseQuery<Branch> createSearchQuery(String searchQuery, boolean filterByUser, Context context) {

        ParseQuery<Retailer> retailerQueryByName = new ParseQuery<>(Retailer.class);
        retailerQueryByName.whereMatches("Name", searchQuery, "i");

        ParseQuery<Branch> branchQueryByName = new ParseQuery<>(Branch.class);
        branchQueryByName.whereMatches("Name", searchQuery, "i");

        ParseQuery<Branch> branchQueryByAddress = new ParseQuery<>(Branch.class);
        branchQueryByAddress.whereMatches("address", searchQuery, "i");

        ParseQuery<Branch> branchQueryByRetailer = new ParseQuery<>(Branch.class);
        branchQueryByRetailer.whereMatchesQuery("retailer", retailerQueryByName);

        List<ParseQuery<Branch>> queries = new ArrayList<>();
        queries.add(branchQueryByRetailer);
        queries.add(branchQueryByName);
        queries.add(branchQueryByAddress);

        ParseQuery<Retailer> innerRetailerQueryByAgency = new ParseQuery<>(Retailer.class);
        // Reads the current user's agency, so a user must be logged in; this subquery is used only
        // when filterByUser is false and function "114" is absent.
        innerRetailerQueryByAgency.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));

        // Constraints added after or() apply to the combined query, so the active, access and
        // ordering rules hold for all three alternatives.
        ParseQuery<Branch> query = ParseQuery.or(queries);
        query.whereNotEqualTo("active", false);

        //Filter for allowing blackops user to access all branch in application
        if(Branch.isBlackOpsUser().equals(false)) {
            if (filterByUser) {
                if (userFilters(context)) {
                    query.whereContainedIn("users", userArrayList);
                } else {
                    query.whereEqualTo("user", ParseUser.getCurrentUser());
                }
            } else {
                if (!userFilters(context)) {
                    query.whereMatchesQuery("retailer", innerRetailerQueryByAgency);
                }
            }
        }
        query.addAscendingOrder("Name");
        // Only retailer is included here; createQuery also includes user.
        query.include("retailer");
        query.setLimit(100);

        return query;
    }

    /**
     * The search of createSearchQuery without includes, so pointers come back unfetched. With no
     * context for the local function table, filterByUser matches the "user" pointer only.
     */
    public static ParseQuery<Branch> createLightSearchQuery(String searchQuery, boolean filterByUser) {

        ParseQuery<Retailer> retailerQueryByName = new ParseQuery<>(Retailer.class);
        retailerQueryByName.whereMatches("Name", searchQuery, "i");

        ParseQuery<Branch> branchQueryByName = new ParseQuery<>(Branch.class);
        branchQueryByName.whereMatches("Name", searchQuery, "i");

        ParseQuery<Branch> branchQueryByAddress = new ParseQuery<>(Branch.class);
        branchQueryByAddress.whereMatches("address", searchQuery, "i");

        ParseQuery<Branch> branchQueryByRetailer = new ParseQuery<>(Branch.class);
        branchQueryByRetailer.whereMatchesQuery("retailer", retailerQueryByName);

        List<ParseQuery<Branch>> queries = new ArrayList<>();
        queries.add(branchQueryByRetailer);
        queries.add(branchQueryByName);
        queries.add(branchQueryByAddress);

        ParseQuery<Branch> query = ParseQuery.or(queries);
        query.whereNotEqualTo("active", false);

        if(Branch.isBlackOpsUser().equals(false)) {
            if (filterByUser) {
                query.whereEqualTo("user", ParseUser.getCurrentUser());
            } else {
                // The agency subquery applies here whether or not function "114" is present, since
                // this builder never consults the function table.
                ParseQuery<Retailer> innerRetailerQueryByAgency = new ParseQuery<>(Retailer.class);
                innerRetailerQueryByAgency.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
                query.whereMatchesQuery("retailer", innerRetailerQueryByAgency);
            }
        }
        query.addAscendingOrder("Name");
        query.setLimit(100);

        return query;
    }

    /**
     * Always applies the user ownership filter, with no black-ops bypass and no includes. It
     * returns at most 100 active branches ordered by Name.
     */
    public static ParseQuery<Branch> createLightQuery(Context context) {

        ParseQuery<Branch> query = new ParseQuery<>(Branch.class);

        if (userFilters(context)) {
            query.whereContainedIn("users", userArrayList);
        } else {
            query.whereEqualTo("user", ParseUser.getCurrentUser());
        }

        query.whereNotEqualTo("active", false);
        query.addAscendingOrder("Name");
        query.setLimit(100);

        return query;

    }

    /**
     * Runs createQueryNoLimit against the server with no offline pin fallback, and forwards the
     * first list it gets.
     */
    public static void findInBackground(final FindCallback<Branch> callback, Context context) {

        ParseQuery<Branch> query = Branch.createQueryNoLimit(context);
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                callback.done(objects, e);
            }
        });

    }

    /**
     * Applies the same ownership rule as createQuery with filterByUser true, but also includes
     * region and sets no limit of its own.
     */
    private static ParseQuery<Branch> createQueryNoLimit(Context context) {

        //Pulling agency from current user
        ParseQuery<Retailer> innerRetailerQuery = new ParseQuery<Retailer>(Retailer.class);
        if (ParseUser.getCurrentUser()!=null) {
            Agency agency = (Agency) ParseUser.getCurrentUser().get("agency");
            if (agency != null) { innerRetailerQuery.whereEqualTo("agency", agency); }
        }

        //Allows for use of normal filters
        ParseQuery<Branch> query = new ParseQuery<>(Branch.class);
        query.include("user");
        query.include("region");
        query.include("retailer");

        //Filter for allowing blackops user to access all branch in application
        if(Branch.isBlackOpsUser().equals(false)) {
            if (userFilters(context)) {
                query.whereContainedIn("users", userArrayList);
            } else {
                query.whereEqualTo("user", ParseUser.getCurrentUser());
            }
        }

        query.whereNotEqualTo("active", false);
        query.addAscendingOrder("Name");

        return query;
    }

    /**
     * Uses createQuery with the user filter on; when AppStatus reports offline, it reads the named
     * pin instead of the server.
     */
    public static void findInBackground(Context context, String pinName, final FindCallback<Branch> callback) {
        ParseQuery<Branch> query = Branch.createQuery(true, context);
        if (!AppStatus.getInstance(context).isOnline()) {
            query.fromPin(pinName);
        }
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    /**
     * Runs a query the caller has already built through the callback that forwards one list only.
     */
    public static void findInBackground(final FindCallback<Branch> callback, ParseQuery<Branch> query) {
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    /**
     * smallSearch picks createLightSearchQuery, which skips includes and the local function table,
     * instead of createSearchQuery.
     */
    public static void findInBackground(String searchQuery, boolean smallSearch, boolean filterByUser, final FindCallback<Branch> callback, Context context) {

        ParseQuery<Branch> query;
        if (smallSearch) {
            query = Branch.createLightSearchQuery(searchQuery, filterByUser);
        } else {
            query = Branch.createSearchQuery(searchQuery, filterByUser, context);
        }
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    public static void findInBackground(Context context, String pinName, final FindCallback<Branch> callback, int skipAmount, boolean filterByUser, ParseGeoPoint geoLocation) {
        ParseQuery<Branch> query = Branch.createQuery(filterByUser, context);
        // The limit must be set first because the skip is computed from getLimit(). Skip is 25 ×
        // skipAmount, so skipAmount 0 returns rows 1–25 and skipAmount 2 skips 50 to return rows
        // 51–75.
        query.setLimit(25);
        query.setSkip(query.getLimit() * skipAmount);

        if (!AppStatus.getInstance(context).isOnline()) {
            query.fromPin(pinName);
        }

        if (geoLocation!=null) {
            // Keeps branches whose geoLocation lies within 5 km of the point; a null point leaves
            // distance unfiltered.
            query.whereWithinKilometers("geoLocation", geoLocation, 5.0);
        }

        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    /**
     * Looks a branch up by its storeCode field under createQuery's access rules; offline, it
     * searches the whole local datastore rather than a pin. An empty result becomes an
     * OBJECT_NOT_FOUND error naming the store ID. With several matches, only the first in Name
     * order is passed on.
     */
    public static void getInBackgroundByStoreID(Context context, final String storeId, boolean filterByUser, final GetCallback<Branch> callback) {
        ParseQuery<Branch> query = Branch.createQuery(filterByUser, context);
        query.whereEqualTo("storeCode", storeId);
        if (!AppStatus.getInstance(context).isOnline()) {
            query.fromLocalDatastore();
        }
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                if (objects != null) {
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No branch with id " + storeId + " was found."));
                    } else {
                        callback.done(objects.get(0), e);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Same flow as getInBackgroundByStoreID, but it matches on objectId, and an empty result's
     * error names that ID.
     */
    public static void getInBackground(Context context, final String objectId, boolean filterByUser, final GetCallback<Branch> callback) {
        ParseQuery<Branch> query = Branch.createQuery(filterByUser, context);
        query.whereEqualTo("objectId", objectId);
        if (!AppStatus.getInstance(context).isOnline()) {
            query.fromLocalDatastore();
        }
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                if (objects != null) {
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No branch with id " + objectId + " was found."));
                    } else {
                        callback.done(objects.get(0), e);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Looks up by objectId against the server with no access filter, active check or includes.
     */
    public static void getInBackground(final String objectId, final GetCallback<Branch> callback) {

        ParseQuery<Branch> query = new ParseQuery<>(Branch.class);
        query.whereEqualTo("objectId", objectId);
        query.findInBackground(new BranchFindCallback() {
            @Override
            protected void doneOnce(List<Branch> objects, ParseException e) {
                if (objects != null) {
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No branch with id " + objectId + " was found."));
                    } else {
                        callback.done(objects.get(0), e);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Reads only from the named pin in the local datastore, through getFirstInBackground. An error
     * is forwarded unchanged; a null object without an error becomes OBJECT_NOT_FOUND.
     */
    public static void getInBackground(String pinName, final String objectId, boolean filterByUser, final GetCallback<Branch> callback, Context context) {

        ParseQuery<Branch> query = Branch.createQuery(filterByUser, context);
        query.whereEqualTo("objectId", objectId);
        query.fromLocalDatastore();
        query.fromPin(pinName);
        query.getFirstInBackground(new GetCallback<Branch>() {
            @Override
            public void done(Branch object, ParseException e) {
                if (e != null) {
                    callback.done(null, e);
                } else {
                    if (object != null) {
                        callback.done(object, null);
                    } else {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No branch with id " + objectId + " was found."));
                    }
                }
            }
        });
    }

    /**
     * Returns null when branchList is null or no user is logged in. Otherwise it returns a new
     * list of the branches whose user has the current user's objectId, sorted by ascending name
     * with BranchComparator; branches with no user are skipped.
     */
    public static List<Branch> getUserBranchesByUserID(List<Branch> branchList) {
        List<Branch> filteredBranches = null;

        //Check that the list passed in is valid and that a user is logged into the current session
        if (branchList != null && ParseUser.getCurrentUser() != null) {
            //Get the current user object ID
            String currentUserID = ParseUser.getCurrentUser().getObjectId();
            //Create a container for the filtered list of branches
            filteredBranches = new ArrayList<>();
            //Retrieve the user ID re: each branch and compare to the users ID

            for (int i = 0; i < branchList.size(); i++) {
                Branch branch = branchList.get(i);
                ParseUser branchUser = branch.getUser();
                if (branchUser != null) {
                    String branchUserID = branchUser.getObjectId();
                    // Compares objectIds rather than object references, so a separately fetched
                    // copy of the current user still matches.
                    if (branchUserID.equals(currentUserID)) {
                        filteredBranches.add(branch);
                    }
                }
            }

            //Sort the new branch list alphabetically
            Collections.sort(filteredBranches, BranchComparator.get(BranchComparator.BranchSortParameter.NAME_ASCENDING));
        }

        return filteredBranches;
    }



    /**
     * getBranchId reads back the ID placed in this path.
     */
    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("twoway");
        builder.path("branch/" + getObjectId());
        return builder.build();
    }

    /**
     * A null uri gives null. A path of exactly two segments starting with "branch" gives its
     * second segment, so "branch/abc" yields "abc". Any other path throws a RuntimeException.
     */
    public static String getBranchId(Uri uri) {
        String branchId = null;
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() != 2 || !"branch".equals(pathSegments.get(0))) {
                throw new RuntimeException("Invalid URI for branch: " + uri);
            }
            branchId = pathSegments.get(1);
        }
        return branchId;
    }

    /**
     * True only when the current user's userType, as a string, equals "BLACKOPS-USER"; this needs
     * a logged-in user with userType set.
     */
    public static Boolean isBlackOpsUser() {
        Boolean blackopsUser = false;
        if (ParseUser.getCurrentUser().get("userType").toString().equals("BLACKOPS-USER")) {
            blackopsUser = true;
        }
        return blackopsUser;
    }

    /**
     * Logs every result, then forwards the first non-null list with a null error and ignores every
     * later call. A null list forwards its error without latching, so a later list can still
     * arrive.
     */
    private static abstract class BranchFindCallback implements FindCallback<Branch> {


        private boolean calledCallback = false;

        @Override
        public void done(List<Branch> objects, ParseException e) {
            if (e != null) {
                LogUtils.LOGD(TAG, "BranchFindCallback done called with error: " + e.getLocalizedMessage());
            } else {
                LogUtils.LOGD(TAG, "BranchFindCallback done called with branches size = " + (objects != null ? objects.size() : "null"));
            }
            if (!calledCallback) {
                if (objects != null) {
                    calledCallback = true;
                    doneOnce(objects, null);
                } else {
                    doneOnce(null, e);
                }
            }
        }

        /**
         * Implement with the work to run on the forwarded result; it runs more than once only for
         * errors.
         */
        protected abstract void doneOnce(List<Branch> objects, ParseException e);
    }
}
