package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: its sections from the menu, and a store opening its page (job 37). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuSwitchesSectionsAndAStoreOpensItsPageByFunction() throws ParseException {
        TestBackend.signUp("merchandiser");
        TestBackend.grant("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.title_my_stores_fragment), main.getTitle());

        shadowOf(main).clickMenuItem(R.id.action_schedule);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.title_schedule_fragment), main.getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ScheduleFragment);
        shadowOf(main).clickMenuItem(R.id.action_my_applications);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StoreCodeFragment);

        Branch store = ParseObject.createWithoutData(Branch.class, "s1");
        main.onBranchItemClick(store);
        assertEquals(StoresByPromotionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestBackend.grant("123");
        main.onBranchItemClick(store);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreTabPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(store.getUri(), page.getData());
    }
}
