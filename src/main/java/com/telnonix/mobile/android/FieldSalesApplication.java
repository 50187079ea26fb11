/*
 * Runs once per process before any other component. It first maps every model class to its Parse
 * class name, then initializes Parse from string resources with the local datastore switched on.
 * If a user from an earlier run is still cached, it starts loading that user's labels last.
 * Registration comes before Parse.initialize, the order the Parse SDK expects, so that queries and
 * pointers return these typed subclasses. The label load comes after initialization because it
 * uses the current user and a query.
 */
package com.telnonix.mobile.android;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.manager.LabelManager;
import com.telnonix.mobile.android.model.ActivationType;
import com.telnonix.mobile.android.model.Agency;
import com.telnonix.mobile.android.model.AgencyLabel;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.CallToAction;
import com.telnonix.mobile.android.model.CallToActionCategory;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Communication;
import com.telnonix.mobile.android.model.Document;
import com.telnonix.mobile.android.model.iSpy;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.Notification;
import com.telnonix.mobile.android.model.NotificationType;
import com.telnonix.mobile.android.model.Photo;
import com.telnonix.mobile.android.model.Principle;
import com.telnonix.mobile.android.model.PrincipleAsset;
import com.telnonix.mobile.android.model.Product;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.PromotionType;
import com.telnonix.mobile.android.model.Ranking;
import com.telnonix.mobile.android.model.Region;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.model.ScorecardBranchInstance;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.model.Ticket;
import com.telnonix.mobile.android.model.User;

/**
 * The program's start: registers the Parse models and connects to the backend named in
 * res/values/settings.xml.
 */
public class FieldSalesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Each registration ties a @ParseClassName to its Java class. A model left out of this
        // list comes back from queries as a plain ParseObject, and the casts in the models, such
        // as (Branch) get("branch") or (Product) get("product"), would then throw
        // ClassCastException.
        ParseObject.registerSubclass(Branch.class);
        ParseObject.registerSubclass(Checkout.class);
        ParseObject.registerSubclass(ScheduleTarget.class);
        ParseObject.registerSubclass(AgencyLabel.class);
        ParseObject.registerSubclass(ActivationType.class);
        ParseObject.registerSubclass(iSpy.class);
        ParseObject.registerSubclass(Agency.class);
        ParseObject.registerSubclass(Region.class);
        ParseObject.registerSubclass(Ticket.class);
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Photo.class);
        ParseObject.registerSubclass(Principle.class);
        ParseObject.registerSubclass(PrincipleAsset.class);
        ParseObject.registerSubclass(Product.class);
        ParseObject.registerSubclass(Retailer.class);
        ParseObject.registerSubclass(Promotion.class);
        ParseObject.registerSubclass(PromotionType.class);
        ParseObject.registerSubclass(Checkin.class);
        ParseObject.registerSubclass(Communication.class);
        ParseObject.registerSubclass(Document.class);
        ParseObject.registerSubclass(Notes.class);
        ParseObject.registerSubclass(Notification.class);
        ParseObject.registerSubclass(NotificationType.class);
        ParseObject.registerSubclass(Ranking.class);
        ParseObject.registerSubclass(Scorecard.class);
        ParseObject.registerSubclass(ScorecardBranchInstance.class);
        ParseObject.registerSubclass(Staff.class);
        ParseObject.registerSubclass(CallToAction.class);
        ParseObject.registerSubclass(CallToActionCategory.class);
        // enableLocalDataStore is what lets the pin, unpin and fromLocalDatastore calls in
        // LabelManager and Ranking work, because the SDK rejects those calls without it. The
        // application id and server URL come from string resources, so pointing the app at another
        // backend needs no code change.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // A user still signed in from an earlier run gets the agency's labels at once.
        if (ParseUser.getCurrentUser() != null) {
            // This is reached only when getCurrentUser is non-null. loadLabels depends on that,
            // because it builds its pin name from the current user's objectId. The load runs in
            // the background, so onCreate does not wait for it.
            LabelManager.getInstance().loadLabels(this);
        }
    }
}
