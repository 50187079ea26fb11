package com.telnonix.mobile.android.ui;

import android.os.Bundle;

import com.telnonix.mobile.android.R;

/** Test-only host: ScheduleFragment in activity_main's main_container, beside its floating_menu. */
public class ScheduleHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, new ScheduleFragment()).commit();
    }
}
