/*
 * Wraps notification and foreground-service calls that exist only on newer Android, so callers can
 * keep them behind an API-level check.
 */
package com.fenrevel.cutvideo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * The class-level RequiresApi makes lint flag any call made without first checking for Android 8.0
 * (API 26).
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class NotificationApi
{

    public static Notification.Builder createBuilder(Context context, String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance)
    {
        return new NotificationChannel(channelId, channelName, importance);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static void startForeground(ServiceVideoProcessingNew service, int notificationId, Notification notification, int serviceType)
    {
        // Passes the foreground service type through to the service's own startForeground.
        service.startForeground(notificationId, notification, serviceType);
    }
}
