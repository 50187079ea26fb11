/*
 * Drives MainActivity under Robolectric against TestBackend to check three behaviours. The menu
 * swaps the fragment in main_container and the title. A store tap picks its target screen from the
 * granted function code. The sales-by-store item opens NewStatsActivity, whose pie adds up
 * SalesTarget actuals per store. Each test signs up a fresh merchandiser first. The function code
 * is read when the store is clicked, so a grant made after setup still changes the next click.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The main screen: its sections from the menu, the sales pie, and a store opening its page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuSwitchesSectionsAndAStoreOpensItsPageByFunction() throws ParseException {
        TestBackend.signUp("merchandiser");
        TestBackend.grant("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no menu click yet, the activity opens on the my-stores section.
        assertEquals(main.getString(R.string.title_my_stores_fragment), main.getTitle());

        shadowOf(main).clickMenuItem(R.id.action_schedule);
        // The menu click only queues the fragment transaction; idling the main looper runs it, so
        // the title and main_container show the new section.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.title_schedule_fragment), main.getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ScheduleFragment);
        shadowOf(main).clickMenuItem(R.id.action_my_applications);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StoreCodeFragment);

        // Only this store's URI is compared below, so a pointer Branch with id "s1" is enough.
        Branch store = ParseObject.createWithoutData(Branch.class, "s1");
        // With function "0" granted, the click starts StoresByPromotionActivity rather than the
        // store's tab page.
        main.onBranchItemClick(store);
        assertEquals(StoresByPromotionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After grant("123") the same click opens StoreTabPageActivity, carrying the store's URI
        // as the intent data.
        TestBackend.grant("123");
        main.onBranchItemClick(store);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreTabPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(store.getUri(), page.getData());
    }

    /**
     * Builds an unsaved SalesTarget whose target is twice its actual, so the asserted slice values
     * can only come from the actual field.
     */
    private static ParseObject salesTarget(Branch store, int actual) {
        ParseObject target = ParseObject.create("SalesTarget");
        target.put("branch", store);
        target.put("actual", actual);
        target.put("target", 2 * actual);
        return target;
    }

    @Test
    public void salesByStoreShowsEachStoresShareOfTheActualSales() throws ParseException {
        ParseUser me = TestBackend.signUp("merchandiser");
        // Function "0" is granted here through a saved Functionality row owned by this user; the
        // user then signs out and back in through LoginActivity.
        ParseObject function = ParseObject.create("Functionality");
        function.put("code", "0");
        function.put("type", "0");
        function.put("user", me);
        Branch north = new Branch(), south = new Branch();
        north.setName("North");
        north.put("user", me);
        south.setName("South");
        south.put("user", me);
        // North gets two targets (30 and 10) and South one (60), so the per-store sums are 40 and
        // 60. Since they total 100, each slice value is both the sum and the percentage share.
        ParseObject.saveAll(Arrays.asList(function, salesTarget(north, 30), salesTarget(north, 10), salesTarget(south, 60)));
        ParseUser.logOut();
        LoginActivity login = AccountTest.signIn(me.getUsername(), "secret123");
        // Sign-in counts as finished once LoginActivity has started its next activity.
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sales_by_store);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewStatsActivity.class.getName(), next.getComponent().getClassName());
        PieChart chart = Robolectric.buildActivity(NewStatsActivity.class, next).setup().get().findViewById(R.id.chart1);
        // The chart's data arrives after an asynchronous query, so the test polls until it is set.
        TestBackend.waitFor(() -> chart.getData() != null);
        List<PieEntry> slices = chart.getData().getDataSet().getValues();
        assertEquals(2, slices.size());
        assertEquals("North", slices.get(0).getLabel());
        assertEquals(40f, slices.get(0).getValue(), 0.01f);
        assertEquals("South", slices.get(1).getLabel());
        assertEquals(60f, slices.get(1).getValue(), 0.01f);
    }
}
