/*
 * Posts one local notification that shows the given text under the app name, with default sound,
 * vibration and lights, and removes it when tapped. On Android O and later it first registers a
 * channel whose id is the package name, the same id handed to the builder, so the notification has
 * a channel to post to.
 */
package com.dalrito.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.soda40.R;

/**
 * 自定義Notification的工具
 */
public class NotificationHelper {
    /**
     * The notify id is always the fixed 567890, so whether a call replaces an earlier notification
     * or adds a new one depends only on the tag.
     */
    public static void show(Context context, String text, String notificationTag) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.mipmap.main_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLocalOnly(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; then nothing is shown and no error is raised.
        if (notificationManager != null) {
            // Channels exist only from Android O, and the channel id must match the builder's id
            // for the notification to appear there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // NotificationTag 是每次toast的notification tag都不一樣的話，就會每次跳出通知
            // 可使用特定字串限制status bar不重複顯示或顯示舊資料
            notificationManager.notify(notificationTag, 567890, builder.build());
        }
    }
}
