/*
 * Registers two notification channels with the system: one that alerts with sound, lights and
 * vibration, and one quiet, low-importance one. Notifications are built against the public channel
 * ids, so createChannels must have run before a notification names either id on Android 8.0 and
 * later. NotificationUtils calls it each time it shows a notification.
 */
package com.norvivia.newlms.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the app's notification channels: the default one (sound and vibration) and a silent one
 * for progress notifications such as uploads.
 */
public class ChannelCreator {
    /**
     * A notification is matched to its channel by these ids, so a changed id registers a new
     * channel rather than altering the old one.
     */
    public static final String ANDROID_CHANNEL_ID = "com.norvivia.newlms.DEFAULT";
    public static final String ANDROID_CHANNEL_NAME = "Notifications";
    public static final String SILENT_ANDROID_CHANNEL_ID = "com.norvivia.newlms.SILENT";
    public static final String SILENT_ANDROID_CHANNEL_NAME = "Uploads and downloads";

    private final Context context;

    public ChannelCreator(Context context) {
        this.context = context;
    }

    /**
     * Creating a channel that exists already changes nothing, so this may run before every use.
     */
    public void createChannels() {
        // Channels exist only from API 26 (O). On older devices each notification carries its own
        // alert settings, so nothing is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);

        NotificationChannel silentChannel = new NotificationChannel(SILENT_ANDROID_CHANNEL_ID, SILENT_ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        // A null sound removes the channel's sound entirely, on top of the low importance.
        silentChannel.setSound(null, null);
        silentChannel.enableVibration(false);
        manager.createNotificationChannel(silentChannel);
    }
}
