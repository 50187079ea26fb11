package com.telnonix.mobile.android;

import android.app.Application;

import com.parse.Parse;

/**
 * The program's start: registers the Parse models and connects to the backend named in
 * res/values/settings.xml.
 */
public class FieldSalesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
