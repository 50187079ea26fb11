/*
 * Exercises the my-stores list that MainActivity shows first. Cards show the store, its retailer
 * and its open promotion count. The list pages 25 stores at a time and loads more on scroll. A
 * search dialog filters by name, and a blank slate appears when nothing matches. An offline load
 * reads the local pin that the online load wrote. setUp signs up a merchandiser, saves one
 * retailer, grants function "0" and draws a unique tag. Every store name starts with that tag, so
 * searches and name checks match only the stores this test created.
 */
package com.telnonix.mobile.android.ui;

import static com.telnonix.mobile.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My stores: MainActivity's first section, its search and a card opening the store. */
@RunWith(RobolectricTestRunner.class)
public class MyStoresTest {

    private ParseUser me;
    private Retailer retailer;
    /**
     * Prefix from TestBackend.unique that stores() puts in front of every store name.
     */
    private String tag;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        retailer = new Retailer();
        retailer.put("Name", "Retailer R");
        retailer.save();
        tag = TestBackend.unique("s");
        TestBackend.grant("0");
    }

    /**
     * Saves one Branch per suffix in a single saveAll, each named tag plus suffix and owned by me
     * under the shared retailer, and returns them in argument order.
     */
    private List<Branch> stores(String... names) throws ParseException {
        List<Branch> stores = new ArrayList<>();
        for (String name : names) {
            Branch store = new Branch();
            store.setName(tag + name);
            store.put("retailer", retailer);
            store.put("user", me);
            stores.add(store);
        }
        ParseObject.saveAll(stores);
        return stores;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Searches as the action_search menu item's dialog does. */
    private static void search(MainActivity main, String text) {
        // The search item opens an AlertDialog whose view is the EditText; pressing its positive
        // button submits the typed text.
        shadowOf(main).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int shown(MainActivity host) {
        ListView list = host.findViewById(R.id.list);
        // Returns -1 when the list is hidden or has no adapter, so the blank-slate state is told
        // apart from a visible list with zero rows.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getCount() : -1;
    }

    @Test
    public void cardsShowStoreRetailerAndOpenPromotionsPageOnScrollAndOpenTheStore() throws ParseException {
        // Makes 26 stores, one more than the first page of 25 asserted below, so scrolling to the
        // end must load the 26th. The zero-padded suffixes "-00" to "-25" make name order match
        // index order.
        String[] names = new String[26];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("-%02d", i);
        }
        Branch first = stores(names).get(0);
        // The first store gets one open and one closed promotion; the card reading "1 promotion"
        // shows that only the open one is counted.
        for (boolean open : new boolean[] {true, false}) {
            Promotion promotion = new Promotion();
            promotion.put("branch", Arrays.asList(first));
            promotion.put("open", open);
            promotion.save();
        }

        MainActivity host = open();
        ListView list = host.findViewById(R.id.list);
        // Waits for the first card and also for its promotion count, which can still be empty when
        // the row first appears.
        waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.number_of_promotions).length() > 0);
        View card = list.getChildAt(0);
        assertEquals(tag + "-00", text(card, R.id.branch_name));
        assertEquals("Retailer R", text(card, R.id.retailer_name));
        assertEquals("1 promotion", text(card, R.id.number_of_promotions));
        assertEquals(25, list.getCount());
        card.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(StoresByPromotionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(first.getUri(), page.getData());

        // Selecting the last loaded row (index 24) makes the list fetch the next page, bringing
        // the count from 25 to 26.
        list.setSelection(24);
        waitFor(() -> list.getCount() == 26);
    }

    @Test
    public void blankSlateWithoutStoresAndSearchFindsByName() throws ParseException {
        MainActivity host = open();
        View blank = host.findViewById(R.id.blank_slate_view);
        // The user has no stores yet, so the blank slate is shown.
        waitFor(() -> blank.getVisibility() == View.VISIBLE);

        // These stores are saved after the activity opened; the search runs a new query, so they
        // are found.
        stores("-apple", "-pear");
        // The text "-app" matches "-apple" but not "-pear", which leaves exactly one row.
        search(host, tag + "-app");
        ListView list = host.findViewById(R.id.list);
        waitFor(() -> shown(host) == 1 && list.getChildCount() == 1);
        assertEquals(tag + "-apple", text(list.getChildAt(0), R.id.branch_name));

        // No store matches "-plum", so the blank slate returns and shown() reports the list as
        // hidden.
        search(host, tag + "-plum");
        waitFor(() -> blank.getVisibility() == View.VISIBLE);
        assertEquals(-1, shown(host));
    }

    @Test
    public void offlineListComesFromThePinTheOnlineListWrote() throws ParseException {
        stores("-a", "-b");
        MainActivity online = open();
        waitFor(() -> shown(online) == 2);
        // The online load writes its result into the pin named "myStores" plus the user's object
        // id. The test waits until both stores are pinned before going offline.
        ParseQuery<Branch> pin = ParseQuery.getQuery(Branch.class).fromPin("myStores" + me.getObjectId());
        waitFor(() -> {
            try {
                return pin.count() == 2;
            } catch (ParseException e) {
                return false;
            }
        });
        // This store is saved on the server only, after the pin was written, so the offline list
        // must not include it.
        stores("-c");

        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the next MainActivity lists the two pinned stores rather than
        // the three on the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = open();
        ListView list = offline.findViewById(R.id.list);
        waitFor(() -> shown(offline) == 2 && list.getChildCount() == 2);
        // Row 1 holding "-b" also shows that the pinned rows keep their order.
        assertEquals(tag + "-b", text(list.getChildAt(1), R.id.branch_name));
    }
}
