/*
 * Decides whether a usable signed-in session exists, and opens screens. isAuthenticated checks the
 * Parse current user against three local stores: functions, arrays and tier. It wipes cached data
 * that has no user behind it. signOut ends the Parse session, clears the same three stores and
 * opens LoginActivity.
 */
package com.telnonix.mobile.android.util;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseUser;
import com.telnonix.mobile.android.model.ArrayDB;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.model.TierClass;
import com.telnonix.mobile.android.model.TierDB;
import com.telnonix.mobile.android.ui.DailyStatsActivity;
import com.telnonix.mobile.android.ui.FunctionDB;
import com.telnonix.mobile.android.ui.LoginActivity;

import java.util.List;

public class AccountUtils {

    public static boolean isAuthenticated(Context context) {


        boolean value = false;

        FunctionDB db = new FunctionDB(context);
        TierDB tierDB = new TierDB(context);
        // Only functions stored under "0" are checked, and an empty list makes the result false
        // whatever the user state.
        List<Functionality> functionsList = db.getAllFunctions("0");
        if (ParseUser.getCurrentUser() != null && functionsList.size() > 0) {

            // A user who has a "tier" also needs a stored tier whose type is set. A user without a
            // tier passes on the functions check alone.
            if (ParseUser.getCurrentUser().get("tier") != null) {

                TierClass tierC = tierDB.selectAll();
                String valueTest = tierC.getType();

                if (valueTest != null)
                    value = true;
            } else
                value = true;


        }


        // Functions cached with no current user are left from an ended session, so all three
        // stores are cleared and false is returned.
        if (ParseUser.getCurrentUser() == null && functionsList.size() > 0) {

            db.Delete();
            ArrayDB arrayDb = new ArrayDB(context);
            arrayDb.delete();
            tierDB.delete();
        }


        return value;
    }

    public static void startAuthenticationFlow(Context context, Intent finishIntent) {

        Intent loginFlowIntent = new Intent(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        loginFlowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginFlowIntent);
    }


    public static void showDailyStats(Context context, Intent finishIntent) {

        Intent dailyStatsIntent = new Intent(context, DailyStatsActivity.class);
        dailyStatsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dailyStatsIntent);
    }

    public static void signOut(Context context){

        // The logout runs in the background, while the stores below are cleared straight away.
        ParseUser.logOutInBackground();
        FunctionDB db = new FunctionDB(context);
        db.Delete();
        ArrayDB db2=new ArrayDB(context);
        db2.delete();
        TierDB tierDB = new TierDB(context);
        tierDB.delete();
        Intent loginFlowIntent = new Intent(context,LoginActivity.class);
        context.startActivity(loginFlowIntent);

    }

}
