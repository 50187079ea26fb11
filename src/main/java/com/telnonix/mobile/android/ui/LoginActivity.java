/*
 * Sign-in screen whose steps run one after another through callbacks: log in, store the user's
 * Functionality rows into FunctionDB, fetch and store the tier in TierDB, then load the labels,
 * open the daily stats and close. Any failure along the way hides the progress view and shows the
 * error message, so the user can try again.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.manager.LabelManager;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.model.TierClass;
import com.telnonix.mobile.android.model.TierDB;
import com.telnonix.mobile.android.util.AccountUtils;

import java.util.List;

/**
 * Sign-in with user name and password. On success the user's functions go to FunctionDB and the
 * user's tier, if any, to TierDB (what AccountUtils.isAuthenticated reads); then the daily stats.
 */
public class LoginActivity extends BaseActivity {

    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsernameView = findViewById(R.id.username_edit);
        mPasswordView = findViewById(R.id.password_edit);
        mProgressView = findViewById(R.id.progress_status);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the user name is trimmed; the password is sent exactly as typed.
                signIn(mUsernameView.getText().toString().trim(), mPasswordView.getText().toString());
            }
        });
    }

    private void signIn(String username, String password) {
        // Empty input is rejected before any network call and without showing progress.
        if (username.isEmpty() || password.isEmpty()) {
            showAlertDialog(getString(R.string.error_sign_in_empty), this);
            return;
        }

        // The progress view stays visible until onError hides it or the activity finishes.
        mProgressView.setVisibility(View.VISIBLE);
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    onError(e);
                } else {
                    // Function storage starts only after a successful login, because the query
                    // filters on the returned user.
                    storeFunctions(user);
                }
            }
        });
    }

    private void storeFunctions(final ParseUser user) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Functionality");
        // The filter keeps only the Functionality rows whose "user" pointer is this user.
        query.whereEqualTo("user", user);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> functions, ParseException e) {
                if (e != null) {
                    onError(e);
                    return;
                }
                // Each row is inserted as it is read, and FunctionDB opens and closes the database
                // for every single insert.
                FunctionDB db = new FunctionDB(LoginActivity.this);
                for (ParseObject function : functions) {
                    Functionality functionality = new Functionality();
                    functionality.setCode(function.getString("code"));
                    functionality.setType(function.getString("type"));
                    db.insertFunction(functionality);
                }
                // Storing the tier is the next step in the chain; reading the pointer here does
                // not fetch its fields.
                storeTier(user.getParseObject("tier"));
            }
        });
    }

    private void storeTier(ParseObject tier) {
        // A user with no tier goes straight to the stats, and nothing is written to TierDB.
        if (tier == null) {
            showDailyStats();
            return;
        }
        // fetchIfNeeded goes to the server only when the pointer's data has not been loaded yet.
        tier.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject tier, ParseException e) {
                if (e != null) {
                    onError(e);
                    return;
                }
                TierClass tierClass = new TierClass();
                tierClass.setType(tier.getString("type"));
                tierClass.setName(tier.getString("name"));
                new TierDB(LoginActivity.this).insert(tierClass);
                showDailyStats();
            }
        });
    }

    private void showDailyStats() {
        // the agency's labels, as the app's start loads them for a user already signed in
        LabelManager.getInstance().loadLabels(getApplicationContext());
        // finish() comes after the stats screen is started, so pressing back from the stats does
        // not return to this sign-in screen.
        AccountUtils.showDailyStats(this, null);
        finish();
    }

    private void onError(ParseException e) {
        mProgressView.setVisibility(View.GONE);
        showAlertDialog(e.getMessage(), this);
    }
}
