package com.telnonix.mobile.android.ui;

import android.support.v4.app.Fragment;

import com.telnonix.mobile.android.R;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telnonix.mobile.android.adapter.ApplicationSectionAdapter;
import com.telnonix.mobile.android.model.ApplicationSection;
import com.telnonix.mobile.android.model.Branch;

import java.util.List;

/** SKELETON: filled by its issue. */
public class MainActivity extends BaseActivity implements MyStoresFragment.MyStoresFragmentListener,
        StoreCodeFragment.storeCodeFragmentListener {

    @Override
    public void onBranchItemClick(Branch item) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubmitStoreCode(List<ApplicationSection> sections, String input) {
        // The list takes the place of the code form, which StoreCodeFragment has hidden.
        RecyclerView list = (RecyclerView) findViewById(R.id.application_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ApplicationSectionAdapter(sections));
    }

    /**
     * For R.id.action_date: opens the month grid, which hands the picked date to the schedule
     * shown in main_container.
     */
    void showMonthPicker() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof ScheduleFragment) {
            ScheduleMonthFragment monthFragment = new ScheduleMonthFragment();
            monthFragment.setScheduleMonthListener((ScheduleFragment) fragment);
            monthFragment.show(getSupportFragmentManager(), "month");
        }
    }
}
