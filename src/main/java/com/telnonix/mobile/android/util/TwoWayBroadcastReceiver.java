/*
 * Handles incoming Parse pushes with a custom system notification in place of the default one.
 * onPushReceive logs the intent, records an app-open event and reads notificationId from the
 * push's JSON data. It then fetches the matching Notification in the background. When that
 * arrives, it is stamped with the receive time, saved and passed to showStartNotification. That
 * method picks the screen to open from the notification's type and posts a notification whose tap
 * opens that screen over a back stack.
 */
package com.telnonix.mobile.android.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Notification;
import com.telnonix.mobile.android.ui.phone.NotificationDetailActivity;
import com.telnonix.mobile.android.ui.phone.PromotionByStoreActivity;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import static com.telnonix.mobile.android.util.LogUtils.LOGD;

public class TwoWayBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Extra keys under which the Parse push intent carries its channel name and its JSON payload.
     */
    public static final String PARSE_JSON_CHANNELS_KEY = "com.parse.Channel";
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    /**
     * Vibration pattern: no initial delay, then 750 ms of vibration.
     */
    private static final long[] VIBRATION = {0, 750};
    private static final String TAG =
            LogUtils.makeLogTag(TwoWayBroadcastReceiver.class);

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showStartNotification(Notification notification, Context context) {

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so each new notification replaces the one already shown instead of stacking.
        int notifyID = 1;

        Intent resultIntent = null;
        // Promotion and general notifications open the detail screen for the notification itself.
        // Promotion-by-store ones open the store screen for the linked promotion.
        if (notification.getType().getName().equals("TYPE_PROMOTION_NOTIFICATION") ||
                notification.getType().getName().equals("TYPE_GENERAL_NOTIFICATION")) {

            resultIntent = new Intent(context,NotificationDetailActivity.class);
            resultIntent.setData(notification.getUri());

        } else if (notification.getType().getName().equals("TYPE_PROMOTION_BY_STORE_NOTIFICATION")) {


            resultIntent = new Intent(context, PromotionByStoreActivity.class);
            resultIntent.setData(notification.getPromotion().getUri());
        }

        // The parent stack always comes from NotificationDetailActivity, even when the store
        // screen is the target. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // and overwrites its data.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(NotificationDetailActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // The tap opens the Intent on top of the back stack built above.
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Bitmap largeIcon =
                BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.ic_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(largeIcon)
                .setContentTitle(notification.getName())
                .setContentText(notification.getMessage())
                .setContentIntent(notificationPendingIntent);

        mBuilder.setVibrate(VIBRATION);

        mNotificationManager.notify(notifyID, mBuilder.build());
    }

    private static int getNotificationIcon() {
        // From Lollipop on, the status-bar icon is the dedicated notification drawable; earlier
        // versions reuse the launcher icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_notify_msg : R.drawable.ic_launcher;
    }

    /**
     * Overrides without calling super, so Parse's default notification is not posted; only the one
     * from showStartNotification appears.
     */
    @Override
    protected void onPushReceive(final Context context, Intent intent) {
        try {
            dumpIntent(intent);
            // Records an app-open analytics event for this push intent in the background.
            ParseAnalytics.trackAppOpenedInBackground(intent);

            String action = intent.getAction();
            String channel = intent.getExtras().getString(PARSE_JSON_CHANNELS_KEY);
            JSONObject json = new JSONObject(intent.getExtras().getString(PARSE_EXTRA_DATA_KEY));

            LOGD(TAG, "got action " + action + " on channel " + channel + " with:");
            Iterator itr = json.keys();
            // getString throws JSONException when the payload has no notificationId; the catch
            // below logs it and no notification is shown.
            final String notificationId = json.getString("notificationId");
            ParseQuery<Notification> query = Notification.createQueryWithoutCache();
            // The callback runs later, off this call. A failed or empty lookup leaves notification
            // null, so nothing is saved or shown.
            query.getInBackground(notificationId, new GetCallback<Notification>() {
                @Override
                public void done(Notification notification, ParseException e) {
                    if (notification != null) {
                        notification.setReceivedAt(new Date());
                        notification.saveInBackground();
                        showStartNotification(notification, context);

                    }
                }
            });
            // The key iterator was taken before the query started, and the payload keys are logged
            // right away, without waiting for the fetch.
            while (itr.hasNext()) {
                String key = (String) itr.next();
                LOGD(TAG, "..." + key + " => " + json.getString(key));
            }
        } catch (JSONException e) {
            LOGD(TAG, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Logs each extra of the intent as [key=value] between start and end markers; an intent
     * without extras logs nothing.
     */
    public static void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            LOGD(TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                LOGD(TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            LOGD(TAG, "Dumping Intent end");
        }
    }


}
