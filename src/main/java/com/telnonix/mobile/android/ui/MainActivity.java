/*
 * Launcher activity. It sends a signed-out user to sign in and finishes. Otherwise it shows one
 * fragment at a time in R.id.main_container. mFragment tracks that fragment, which drives the
 * options menu's visibility and the casts in its handlers. Callbacks from the fragments open a
 * store page or fill the applications list.
 */
package com.telnonix.mobile.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.adapter.ApplicationSectionAdapter;
import com.telnonix.mobile.android.model.ApplicationSection;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;
import com.telnonix.mobile.android.util.AccountUtils;

import java.util.List;

/**
 * The launcher: sends a signed-out user to sign in; otherwise shows My stores, the schedule or
 * the store code screen, one at a time, chosen from the options menu, with the floating menu.
 */
public class MainActivity extends BaseActivity implements MyStoresFragment.MyStoresFragmentListener,
        StoreCodeFragment.storeCodeFragmentListener {

    /**
     * This always matches the fragment in R.id.main_container, whether set by showSection or
     * re-read after a restore.
     */
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, so a signed-out user never sees this layout.
        if (!AccountUtils.isAuthenticated(this)) {
            AccountUtils.startAuthenticationFlow(this, getIntent());
            finish();
            // The return matters: without it the screen would keep building after finish().
            return;
        }

        setContentView(R.layout.activity_main);
        // On first creation a fragment is chosen. After a restore the fragment manager has already
        // re-added the fragment, so it is only looked up again.
        if (savedInstanceState == null) {
            // A store page's credit application action opens the applications for its code.
            showSection(getIntent().hasExtra("storeCode") ? new StoreCodeFragment() : new MyStoresFragment());
        } else {
            mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            // This assumes the restored container holds a BaseFragment; any other type would fail
            // the cast above.
            setTitle(mFragment.getTitleResourceId());
        }
    }

    private void showSection(BaseFragment fragment) {
        mFragment = fragment;
        setTitle(fragment.getTitleResourceId());
        // replace swaps out whatever fragment was shown before, so only one section is ever
        // present.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        // This rebuilds the menu so its items match the new mFragment.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Search and refresh appear only for My stores, and the date and map items only for the
        // schedule. This is why the casts in onOptionsItemSelected hold.
        boolean stores = mFragment instanceof MyStoresFragment;
        boolean schedule = mFragment instanceof ScheduleFragment;
        menu.findItem(R.id.action_search).setVisible(stores);
        menu.findItem(R.id.action_refresh).setVisible(stores);
        menu.findItem(R.id.action_map_list).setVisible(schedule);
        menu.findItem(R.id.action_date).setVisible(schedule);
        if (schedule) {
            ((ScheduleFragment) mFragment).setMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            showSearchDialog();
        } else if (id == R.id.action_refresh) {
            // As a swipe does: leave the search results and reload the user's stores.
            ((MyStoresFragment) mFragment).searchRecord = false;
            ((MyStoresFragment) mFragment).refreshContent(true);
        } else if (id == R.id.action_date) {
            showMonthPicker();
        } else if (id == R.id.action_map_list) {
            ((ScheduleFragment) mFragment).showMapOrListFragment();
        } else if (id == R.id.action_my_stores) {
            showSection(new MyStoresFragment());
        } else if (id == R.id.action_schedule) {
            showSection(new ScheduleFragment());
        } else if (id == R.id.action_my_applications) {
            showSection(new StoreCodeFragment());
        } else if (id == R.id.action_sales_by_store) {
            startActivity(new Intent(this, NewStatsActivity.class));
        } else if (id == R.id.action_sign_out) {
            // The activity finishes after sign-out, which happens in AccountUtils.
            AccountUtils.signOut(this);
            finish();
        } else {
            // Items not handled here go to the superclass, which returns its own result; every
            // branch above reports the item as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showSearchDialog() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_search)
                .setView(input)
                .setPositiveButton(R.string.action_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MyStoresFragment) mFragment).doFinalSearchQuery(input.getText().toString());
                    }
                })
                .show();
    }

    /**
     * Opens the store page as a schedule row does: the tabbed page with function "123", else the
     * store's promotions.
     */
    @Override
    public void onBranchItemClick(Branch item) {
        // The tabbed store page opens when FunctionDB has at least one row with code "123";
        // otherwise the promotions screen opens.
        boolean storePage = new FunctionDB(this).getAllFunctionsCode("123").size() > 0;
        Intent storeIntent = new Intent(this, storePage ? StoreTabPageActivity.class : StoresByPromotionActivity.class);
        storeIntent.setData(item.getUri());
        startActivity(storeIntent);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubmitStoreCode(List<ApplicationSection> sections, String input) {
        // The list takes the place of the code form, which StoreCodeFragment has hidden.
        RecyclerView list = (RecyclerView) findViewById(R.id.application_list);
        // The list is looked up in the activity's layout, and both its layout manager and adapter
        // are set again on each submit.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ApplicationSectionAdapter(sections));
    }

    /**
     * For R.id.action_date: opens the month grid, which hands the picked date to the schedule.
     */
    private void showMonthPicker() {
        // The schedule fragment is passed as the listener, so this must only run while mFragment
        // is a ScheduleFragment, which the visibility of action_date ensures.
        ScheduleMonthFragment monthFragment = new ScheduleMonthFragment();
        monthFragment.setScheduleMonthListener((ScheduleFragment) mFragment);
        monthFragment.show(getSupportFragmentManager(), "month");
    }
}
