/*
 * Abstract AppCompat activity that gives subclasses a shared helper for showing an information
 * dialog with a single OK button.
 */
package com.telnonix.mobile.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens; subclasses set their own layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Simple method to show an alert dialog box with an information message
    public void showAlertDialog(String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Information");
        builder.setMessage(message);
        // The click handler is empty because tapping a dialog button already dismisses the dialog,
        // so OK only closes it.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The context passed in must be able to show a window, such as an activity; it is not
        // forced to be this activity.
        builder.show();
    }
}
