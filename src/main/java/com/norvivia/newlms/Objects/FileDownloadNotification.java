/*
 * Builds and posts a silent, indeterminate, ongoing notification in its constructor. Each instance
 * gets its own id from a static counter, and deleteNotification cancels that id.
 */
package com.norvivia.newlms.Objects;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norvivia.newlms.Notification.ChannelCreator;

/**
 * The ongoing "Downloading file" notification shown while a file downloads; it is shown as soon as
 * it is built and goes away with deleteNotification.
 */
public class FileDownloadNotification {
    /**
     * Static counter shared by all instances, so ids start at 5001 and rise by one per
     * notification. It starts again from 5000 whenever the process restarts.
     */
    private static int lastId = 5000;
    private final Context context;
    private final int notificationId;

    public FileDownloadNotification(Context context, String fileName, String title) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationId = ++lastId;
        // The channels are created before the builder names the silent channel. On newer Android
        // versions, a notification posted to a channel that does not exist is not shown.
        new ChannelCreator(this.context).createChannels();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, ChannelCreator.SILENT_ANDROID_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(fileName)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        try {
            NotificationManagerCompat.from(this.context).notify(notificationId, builder.build());
        } catch (SecurityException ignored) {
            // Without the permission to post notifications the download goes on unannounced.
        }
    }

    public void deleteNotification() {
        // Cancelling an id that was never posted, as happens when the permission was missing, does
        // nothing.
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
