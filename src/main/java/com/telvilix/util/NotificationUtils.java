package com.telvilix.util;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import com.telvilix.App;

/**
 * Notification channels of the app's devices. A device may have a channel in each group, so a
 * channel's own id is its group id and the device's channel id joined by a colon.
 */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    private static NotificationManager getManager() {
        return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the channel in its group, or renames it when it exists.
     */
    public static void createChannel(String groupId, String channelId, String name, int importance) {
        NotificationManager manager = getManager();
        manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupId));
        NotificationChannel channel = new NotificationChannel(groupId + ":" + channelId, name, importance);
        channel.setGroup(groupId);
        manager.createNotificationChannel(channel);
    }

    /**
     * Deletes the channel from every group.
     */
    public static void deleteChannel(String channelId) {
        NotificationManager manager = getManager();
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            if (channel.getId().equals(channel.getGroup() + ":" + channelId)) {
                manager.deleteNotificationChannel(channel.getId());
            }
        }
    }
}
