/*
 * Checks the store page's tabs one by one: each test saves rows for its store and for a second
 * branch, switches the open page to a tab as an overview tile would, and waits for that tab's
 * fragment list to fill. Rows on the other branch, in another agency or marked deleted must stay
 * out of the lists. Screens started from the page are followed by hand: the started intent is
 * built into its activity, and its result is passed back to the page, since Robolectric does
 * neither. openPage reopens the page when a test needs a fresh load, replacing the activity field
 * the helpers read.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Document;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.phone.NotesDetailActivity;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Date;

/** The store page's tabs through its pager, and a store's promotions screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    private ParseUser me;
    private Branch store;
    private Branch other;
    /**
     * The open store page; openPage replaces it, and tab, openNote and returnResult act on the
     * current instance.
     */
    private StoreTabPageActivity activity;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        store = branch("store");
        // A second branch of the same user supplies rows that must not appear on the store's tabs.
        other = branch("other");
        // The page opens before any test rows exist, so the tabs' lists must reflect rows saved
        // after it opened.
        openPage();
    }

    private void openPage() {
        activity = Robolectric.buildActivity(StoreTabPageActivity.class, new Intent().setData(store.getUri())).setup().get();
    }

    private Branch branch(String name) throws ParseException {
        Branch branch = new Branch();
        branch.setName(name);
        branch.put("user", me);
        // Each branch gets its own saved retailer in the signed-up user's agency.
        branch.put("retailer", saved(new Retailer(), "Name", "Retailer", "agency", me.get("agency")));
        branch.save();
        return branch;
    }

    private static <T extends ParseObject> T saved(T object, Object... keyValues) throws ParseException {
        // Alternating key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        object.save();
        // Returns the same object with its own type, so a saved Scorecard can be passed straight
        // to rows that point at it.
        return object;
    }

    /** Shows the store page's tab at the position, as an overview tile does, and waits for its list. */
    private ListView tab(int position, Class<? extends Fragment> type) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // onItemClick needs the pager's adapter, which may not be set yet on a page that has just
        // opened.
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        activity.onItemClick(position);
        return list(activity, type);
    }

    /** The list of the host's page of the given type, once filled. */
    private static ListView list(FragmentActivity host, Class<? extends Fragment> type) {
        // A one-element array lets the lambda keep the list it found, since a lambda cannot assign
        // a local.
        ListView[] list = new ListView[1];
        TestBackend.waitFor(() -> {
            // Every poll scans the host's fragments; the last one of the type with a view wins,
            // and once found the list stays found.
            for (Fragment page : host.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.list);
                }
            }
            // An adapter marks the list as filled; its count may still change, so callers wait for
            // their counts themselves.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static View row(ListView list, int position) {
        // A fresh row built by the adapter with no view to reuse, independent of what is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void promotionsTabAndStoresByPromotionShowTheStoresOpenPromotions() throws ParseException {
        // Only this promotion is both open and linked to the store, so each list must show exactly
        // one card.
        saved(new Promotion(), "Name", "Open here", "open", true, "branch", Arrays.asList(store));
        saved(new Promotion(), "Name", "Closed here", "open", false, "branch", Arrays.asList(store));
        saved(new Promotion(), "Name", "Open elsewhere", "open", true, "branch", Arrays.asList(other));
        // The same fragment type is checked as the page's tab 1 and inside
        // StoresByPromotionActivity opened on the store URI; both lists get the same assertions.
        ListView[] lists = {tab(1, PromotionsStoreFragment.class), list(Robolectric.buildActivity(
                StoresByPromotionActivity.class, new Intent().setData(store.getUri())).setup().get(), PromotionsStoreFragment.class)};

        for (ListView list : lists) {
            assertEquals(1, list.getAdapter().getCount());
            View card = row(list, 0);
            assertEquals("Open here", text(card, R.id.promotion_name));
            assertEquals("store", text(card, R.id.retail_store));
            assertEquals("Product", text(card, R.id.product_name_label));
        }
    }

    @Test
    public void surveysTabShowsTheStoresProgressOnlineThenFromThePin() throws ParseException {
        // Only this scorecard is in the user's agency; the next one belongs to a newly saved
        // Agency and must not be listed.
        Scorecard scorecard = saved(new Scorecard(), "Name", "Shelf check", "agency", me.get("agency"));
        saved(new Scorecard(), "Name", "Another agency's", "agency", saved(ParseObject.create("Agency")));
        ParseObject question = saved(ParseObject.create("ScorecardQuestion"), "scorecard", scorecard);
        ParseObject second = saved(ParseObject.create("ScorecardQuestion"), "scorecard", scorecard);
        // One of the two questions is answered at this store, giving 1 / 2 on the first load.
        ParseObject done = saved(ParseObject.create("ScorecardBranchInstance"), "scorecard", scorecard,
                "branch", store, "completedAt", new Date());
        saved(ParseObject.create("ScorecardAnswer"), "instance", done, "question", question);
        // The answer on the other branch's instance must count neither toward this store's
        // progress nor toward its survey count of 1.
        ParseObject elsewhere = saved(ParseObject.create("ScorecardBranchInstance"), "scorecard", scorecard,
                "branch", other, "completedAt", new Date());
        saved(ParseObject.create("ScorecardAnswer"), "instance", elsewhere, "question", question);

        // online, online again once the second question is answered, then offline: the last online load
        for (int load = 0; load < 3; load++) {
            ListView list = tab(2, SurveysStoreFragment.class);
            assertEquals(1, list.getAdapter().getCount());
            View survey = row(list, 0);
            // The survey count arrives after the other texts, so it is waited for before all three
            // are checked.
            TestBackend.waitFor(() -> text(survey, R.id.number_of_branches).length() > 0);
            assertEquals("Shelf check", text(survey, R.id.branch_name));
            // Load 0 shows 1 / 2; the second answer is saved before load 1, and load 2 runs
            // offline from the pins, so both show 2 / 2.
            assertEquals((load == 0 ? 1 : 2) + " / 2 questions done", text(survey, R.id.number_of_questions));
            assertEquals("1 survey", text(survey, R.id.number_of_branches));
            if (load < 2) {
                // The pin name joins the user, scorecard and store ids.
                String pin = "branchData" + me.getObjectId() + scorecard.getObjectId() + store.getObjectId();
                // A copy of load + 1 the lambda can capture, since load changes: 1 after the first
                // load, 2 after the second.
                int answered = load + 1;
                // The offline pass reads these pins, so all three must hold the latest online
                // values before the backend changes or the network goes.
                TestBackend.waitFor(() -> count(ParseQuery.getQuery("OfflineCompliance").fromPin(pin).whereEqualTo("totalAnswered", answered)) > 0
                        && count(ParseQuery.getQuery(Scorecard.class).fromPin("scorecards" + me.getObjectId())) == 1
                        && count(ParseQuery.getQuery(Branch.class).fromPin("storeByPromotion" + me.getObjectId())) == 1);
                if (load == 0) {
                    saved(ParseObject.create("ScorecardAnswer"), "instance", done, "question", second);
                } else {
                    goOffline();
                }
                openPage();
            }
        }
    }

    @Test
    public void aSurveyRowReusedForAnotherScorecardKeepsOnlyItsOwnCounts() throws ParseException {
        // A, the only scorecard with a question, is expected at row 0, so its count reads 0 / 1.
        Scorecard first = saved(new Scorecard(), "Name", "A", "agency", me.get("agency"));
        Scorecard removed = saved(new Scorecard(), "Name", "B", "agency", me.get("agency"));
        saved(ParseObject.create("ScorecardQuestion"), "scorecard", first);
        ListView list = tab(2, SurveysStoreFragment.class);
        View row = row(list, 0);
        // A's question count is shown and its survey count is on its way when the row is reused
        // for B, which is removed on the server meanwhile, so B's counts fail and set no survey count
        TestBackend.waitFor(() -> text(row, R.id.number_of_questions).equals("0 / 1 questions done"));
        removed.delete();
        // Passing row as the view to reuse makes the adapter rebind that same view to position 1,
        // scorecard B, while A's survey count request is still pending.
        list.getAdapter().getView(1, row, list);
        long replied = System.currentTimeMillis() + 2000; // long enough for A's late reply
        // waitFor polls until this much real time has passed, so A's late reply has arrived before
        // the checks.
        TestBackend.waitFor(() -> System.currentTimeMillis() > replied);
        assertEquals("B", text(row, R.id.branch_name));
        assertEquals("No questions available", text(row, R.id.number_of_questions));
        assertEquals("", text(row, R.id.number_of_branches));
    }

    private static int count(ParseQuery<?> query) {
        try {
            // -1 on any error lets a wait keep polling instead of failing.
            return query.count();
        } catch (ParseException e) {
            return -1;
        }
    }

    @Test
    public void removingADocumentAsksThenSoftDeletesIt() throws ParseException {
        Document first = saved(new Document(), "fileName", "first.pdf", "branch", store);
        saved(new Document(), "fileName", "second.pdf", "branch", store);
        // Marked deleted, this document stays out of the list, as does the one on the other
        // branch.
        saved(new Document(), "fileName", "gone.pdf", "branch", store, "deleted", true);
        saved(new Document(), "fileName", "elsewhere.pdf", "branch", other);
        ListView list = tab(4, DocumentsStoreFragment.class);

        assertEquals(2, list.getAdapter().getCount());
        // second.pdf, saved later, is row 0, so row 1 is first.pdf, the one removed.
        assertEquals("second.pdf", text(row(list, 0), R.id.title));
        row(list, 1).findViewById(R.id.imgOptions).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you would want to remove this record", shadowOf(ask).getMessage());
        // Confirming removes the row and sets deleted on the server's copy, which fetched still
        // finds: the document is flagged, not erased.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1 && fetched(first).getBoolean("deleted"));

        goOffline();
        // Offline, the options button shows the network message in place of the removal question,
        // and the row stays.
        row(list, 0).findViewById(R.id.imgOptions).performClick();
        assertEquals("Your currently offline so please check your network connection and try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, list.getAdapter().getCount());
    }

    private static ParseObject fetched(ParseObject object) {
        try {
            // Built from class name and id alone and fetched, so the server's current fields are
            // read rather than this instance's.
            return ParseObject.createWithoutData(object.getClassName(), object.getObjectId()).fetch();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void noteIsAddedEditedAndRemoved() throws ParseException {
        // A note on the other branch only, so the store's note list starts empty and shows its
        // blank slate.
        saved(new Notes(), "description", "elsewhere", "branch", other);
        ListView list = tab(3, NotesStoreFragment.class);
        View blank = ((View) list.getParent()).findViewById(R.id.blank_slate_view);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, blank.getVisibility());

        activity.onNotesClick(store);
        // An empty text field marks a new note.
        NotesDetailActivity detail = openNote("");
        // Saving an empty note shows the warning and does not finish, so no result is returned
        // here.
        detail.findViewById(R.id.save_button).performClick();
        assertEquals("Oh dear, you haven't filled in the notes field yet. Please do so before saving again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        saveNote(detail, "first");
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        View note = row(list, 0);
        assertEquals("first", text(note, R.id.title));
        // The note's description shows the signed-up user's name.
        assertEquals("Test User", text(note, R.id.description));

        // Clicking the row opens the existing note; position 0 is what matters, since the same
        // view object serves all three clicks.
        list.performItemClick(note, 0, 0);
        saveNote(openNote("first"), "second");
        // The title is read from a freshly built row so the change shows once the list reloads.
        TestBackend.waitFor(() -> "second".equals(text(row(list, 0), R.id.title)));

        list.performItemClick(note, 0, 0);
        detail = openNote("second");
        detail.findViewById(R.id.remove_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(detail);
        // The list empties and its blank slate returns once the page handles the result.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 0 && blank.getVisibility() == View.VISIBLE);
    }

    /** Opens the note screen the store page started, once it shows the note's text. */
    private NotesDetailActivity openNote(String text) {
        // getNextStartedActivity consumes the intent, so each call takes exactly one screen
        // started by the page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesDetailActivity.class.getName(), started.getComponent().getClassName());
        NotesDetailActivity detail = Robolectric.buildActivity(NotesDetailActivity.class, started).setup().get();
        // The field is filled asynchronously for an existing note, so the wait also confirms the
        // right note was opened.
        TestBackend.waitFor(() -> text.equals(((EditText) detail.findViewById(R.id.note_text)).getText().toString()));
        return detail;
    }

    private void saveNote(NotesDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.note_text)).setText(text);
        detail.findViewById(R.id.save_button).performClick();
        returnResult(detail);
    }

    /** Once the note screen finishes, hands its result to the store page as Android does. */
    private void returnResult(NotesDetailActivity detail) {
        TestBackend.waitFor(detail::isFinishing);
        // detail.getIntent() is the intent the page started, which Robolectric matches to the
        // page's request so the page gets its own request code back.
        shadowOf(activity).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void addedStaffMemberShowsInTheStaffTab() throws ParseException {
        // Staff on the other branch only, so the store's staff tab starts empty.
        saved(new Staff(), "firstName", "Other", "lastName", "Store", "branch", other);
        ListView list = tab(5, StaffStoreFragment.class);
        assertEquals(0, list.getAdapter().getCount());
        activity.onStaffClick(store);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the first-name and last-name fields as its first two children.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Ann");
        ((EditText) fields.getChildAt(1)).setText("Smith");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        // The row title joins first and last name with a space.
        assertEquals("Ann Smith", text(row(list, 0), R.id.title));
    }
}
