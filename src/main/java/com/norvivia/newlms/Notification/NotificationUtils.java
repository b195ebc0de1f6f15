/*
 * Posts one notification that opens the caller's intent when tapped. It first makes sure the
 * channels exist, then wraps the intent in a PendingIntent keyed by the instance's id, turns the
 * timestamp string into the shown time, and hands the built notification to the system under that
 * same id. Because the request code and the notification id are both the instance's id, instances
 * with different ids show side by side.
 */
package com.norvivia.newlms.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.norvivia.newlms.R;

/**
 * Shows a notification on the app's default channel that opens the given intent when tapped.
 * Notifications made by one NotificationUtils share its id, so a newer one replaces the older.
 */
public class NotificationUtils {
    private final Context context;
    private final int notificationId;

    public NotificationUtils(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * timeStamp is the time of the event in milliseconds, as a string.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        new ChannelCreator(context).createChannels();

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP brings an
        // existing copy of the activity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT makes a later notification with the same id replace the extras of the
        // earlier PendingIntent. IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long when;
        // A null or non-numeric timeStamp, for example "", falls back to the current time instead
        // of failing.
        try {
            when = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            when = System.currentTimeMillis();
        }

        // Always uses the sounding default channel, never the silent one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelCreator.ANDROID_CHANNEL_ID)
                .setSmallIcon(R.drawable.def_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }
}
