/*
 * Checks the push path end to end. A broadcast shaped like a Parse push carries a notificationId,
 * and the app posts a system notification titled with that Notification's Name. For a general push
 * it also stamps receivedAt on the server. Tapping opens NotificationDetailActivity or, for a
 * promotion-by-store push, PromotionByStoreActivity with the promotion's URI. The helpers save a
 * NotificationType and a Notification, optionally linked to a promotion listing one foreign store
 * and one of the user's own. They send the broadcast and take the last intent of the posted
 * PendingIntent, which is the screen a tap lands on. Activities are then built reflectively from
 * that intent, so the test follows exactly what the tap would start.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Notification;
import com.telnonix.mobile.android.model.NotificationType;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.ui.phone.NotificationDetailActivity;
import com.telnonix.mobile.android.ui.phone.PromotionByStoreActivity;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;
import com.telnonix.mobile.android.util.TwoWayBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

/** Pushes and the screens they open: a notification's detail and a promotion's stores. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Application context, used both to send broadcasts and to reach the notification service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system NotificationManager, read after each push to see what was posted.
     */
    private ShadowNotificationManager notifications;
    private ParseUser me;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The type is a new NotificationType with the given Name, and the notification's Name is
     * unique per call. The promotion link is set only when a promotion is passed.
     */
    private Notification notification(String type, Promotion promotion) throws ParseException {
        NotificationType notificationType = ParseObject.create(NotificationType.class);
        notificationType.put("Name", type);
        Notification notification = ParseObject.create(Notification.class);
        notification.put("type", notificationType);
        notification.put("Name", TestBackend.unique("name"));
        notification.put("message", "Hello");
        if (promotion != null) {
            notification.put("promotion", promotion);
        }
        notification.save();
        return notification;
    }

    /**
     * A branch without a user counts as someone else's store in the screens tested below.
     */
    private static Branch branch(String name, ParseUser user) {
        Branch branch = new Branch();
        branch.setName(name);
        if (user != null) {
            branch.put("user", user);
        }
        return branch;
    }

    private Promotion promotion() throws ParseException {
        Promotion promotion = ParseObject.create(Promotion.class);
        promotion.put("Name", TestBackend.unique("promo"));
        // "Theirs" has no owner and "Mine" belongs to me, so screens that keep only my stores must
        // show "Mine" alone; it sits at index 1 of the branch list.
        promotion.put("branch", Arrays.asList(branch("Theirs", null), branch("Mine", me)));
        promotion.save();
        return promotion;
    }

    /** Delivers a push as the device's push service does. */
    private void send(String data) {
        // Setting the package delivers the broadcast only to this app's receivers. The JSON
        // payload travels under TwoWayBroadcastReceiver.PARSE_EXTRA_DATA_KEY.
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra(TwoWayBroadcastReceiver.PARSE_EXTRA_DATA_KEY, data));
    }

    /** Pushes the notification; returns the intent a tap on the notification shown opens, on top of its back stack. */
    private Intent push(Notification notification) {
        // The payload holds only the notification's object id; everything shown has to come from
        // fetching that Notification.
        send("{\"notificationId\": \"" + notification.getObjectId() + "\"}");
        TestBackend.waitFor(() -> notifications.size() > 0);
        // Reads the notification posted with id 1. Its content PendingIntent holds a stack of
        // intents, and the last one is the activity on top when the notification is tapped.
        Intent[] tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntents();
        return tap[tap.length - 1];
    }

    /**
     * Builds the activity class named in the intent's component and passes the intent itself, so
     * the data URI reaches the screen.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void generalPushSavesReceivedAtAndOpensTheDetail() throws Exception {
        Notification notification = notification("TYPE_GENERAL_NOTIFICATION", null);
        Intent tap = push(notification);
        android.app.Notification shown = notifications.getNotification(1);
        assertEquals(notification.getName(), shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(NotificationDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(notification.getUri(), tap.getData());
        // receivedAt is written to the server copy asynchronously, so it is polled rather than
        // read once.
        TestBackend.waitFor(() -> receivedAt(notification.getObjectId()));

        Activity detail = open(tap);
        TextView name = detail.findViewById(R.id.notification_name);
        TestBackend.waitFor(() -> name.getText().length() > 0);
        assertEquals(notification.getName(), name.getText().toString());
        assertEquals("Hello", ((TextView) detail.findViewById(R.id.notification_message)).getText().toString());
        // A general notification has no promotion, so the detail's list never gets an adapter.
        assertNull(((ListView) detail.findViewById(R.id.list)).getAdapter());
    }

    /**
     * True once the server copy carries a receivedAt date; a failed fetch counts as not yet.
     */
    private static boolean receivedAt(String id) {
        try {
            return ParseQuery.getQuery(Notification.class).get(id).getDate("receivedAt") != null;
        } catch (ParseException e) {
            return false;
        }
    }

    @Test
    public void promotionNotificationShowsItsPromotionCard() throws Exception {
        Promotion promotion = promotion();
        Notification notification = notification("TYPE_PROMOTION_NOTIFICATION", promotion);
        // Opened directly with the notification's URI instead of through a push, so only the
        // detail screen's promotion card is under test.
        Activity detail = open(new Intent(context, NotificationDetailActivity.class).setData(notification.getUri()));
        ListView list = detail.findViewById(R.id.list);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // The card is built straight from the adapter, without waiting for the ListView to lay out
        // rows.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals(promotion.getName(), ((TextView) card.findViewById(R.id.promotion_name)).getText().toString());
        // Of the promotion's two stores, the card shows only "Mine".
        assertEquals("Mine", ((TextView) card.findViewById(R.id.retail_store)).getText().toString());
        assertEquals("Product", ((TextView) card.findViewById(R.id.product_name_label)).getText().toString());
    }

    @Test
    public void promotionByStorePushListsMyStoresWhichOpenTheStorePage() throws Exception {
        Promotion promotion = promotion();
        Notification notification = notification("TYPE_PROMOTION_BY_STORE_NOTIFICATION", promotion);
        Intent tap = push(notification);
        assertEquals(PromotionByStoreActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(promotion.getUri(), tap.getData());

        Activity screen = open(tap);
        // This screen has no list id to look up; its ListView is the first child of the content
        // view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals(promotion.getName(), ((TextView) card.findViewById(R.id.promotion_name)).getText().toString());
        ViewGroup rows = card.findViewById(R.id.promotions_main_inner_list);
        // Exactly one inner row remains, because the foreign "Theirs" store is left out.
        assertEquals(1, rows.getChildCount());
        View mine = rows.getChildAt(0);
        assertEquals("Mine", ((TextView) mine.findViewById(android.R.id.text1)).getText().toString());

        // With no function granted in this test, tapping the store row opens its promotions list;
        // after grant("123") the same tap opens the store's tab page.
        mine.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoresByPromotionActivity.class.getName(), store.getComponent().getClassName());
        Branch branch = promotion.getBranches().get(1);
        assertEquals(branch.getUri(), store.getData());

        TestBackend.grant("123");
        mine.performClick();
        store = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreTabPageActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(branch.getUri(), store.getData());
    }

    @Test
    public void payloadWithoutNotificationIdShowsNothing() throws InterruptedException {
        // Valid JSON with no notificationId key.
        send("{\"alert\": \"hi\"}");
        // Idles the main looper twenty times with 50 ms sleeps, about one second, to give the
        // receiver time to act before checking that nothing was posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, notifications.size());
    }
}
