/*
 * Stand-in for Android Upload Service's UploadNotificationConfig. It only holds the channel the app names; the
 * stand-in shows no upload notification.
 */
package net.gotev.uploadservice;

public class UploadNotificationConfig {

    private String notificationChannelId;

    public UploadNotificationConfig setNotificationChannelId(String channelId) {
        this.notificationChannelId = channelId;
        return this;
    }
}
