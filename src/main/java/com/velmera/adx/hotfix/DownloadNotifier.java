/*
 * Manages one notification slot, keyed by notificationId, that shows download progress and is then
 * replaced by a completion notice. On Android O and later, the constructor creates the
 * low-importance "velmera_download_channel" that both show methods post to. Both methods use the
 * mutable title field, so callers set it before showing, and the same content intent. Posting
 * failures caused by a SecurityException, such as a missing notification permission, are ignored.
 */
package com.velmera.adx.hotfix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public final class DownloadNotifier {
    public final NotificationManager notificationManager;
    public final int notificationId;
    /**
     * Read at each show call, so changing it affects only the next notification posted.
     */
    public String title;
    public final PendingIntent contentIntent;
    public final Context context;

    public DownloadNotifier(Context context, PendingIntent contentIntent, int notificationId) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationId = notificationId;
        this.contentIntent = contentIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "velmera_download_channel",
                    "应用下载",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("应用下载进度通知");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Prefers the app's own icon. The system download icon is kept only if reading the application
     * info throws.
     */
    private int resolveSmallIcon() {
        int iconRes = android.R.drawable.stat_sys_download;
        try {
            iconRes = context.getApplicationInfo().icon;
        } catch (Exception e) {
        }
        return iconRes;
    }

    /**
     * Progress is out of a fixed maximum of 100 and is not clamped; for example, 42 shows a bar at
     * 42. Any negative value shows an indeterminate bar. The notification is ongoing and not
     * auto-cancelled, so it stays while the download runs.
     */
    public final void showProgressNotification(int progress, String status) {
        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(context, "velmera_download_channel")
                .setContentTitle(title)
                .setContentText(status)
                .setContentIntent(contentIntent);
        progressBuilder.setSmallIcon(resolveSmallIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        boolean indeterminate = progress < 0;
        if (indeterminate) {
            progressBuilder.setProgress(0, 0, true);
        } else {
            progressBuilder.setProgress(100, progress, false);
        }
        Notification notification = progressBuilder.build();
        try {
            notificationManager.notify(notificationId, notification);
        } catch (SecurityException ignored) {
            // 无通知权限时忽略
        }
    }


    /**
     * Posting under the same id replaces the progress notification. setProgress(0, 0, false)
     * removes the bar, and auto-cancel dismisses the notice once it is tapped.
     */
    public final void showCompleteNotification() {
        NotificationCompat.Builder completeBuilder = new NotificationCompat.Builder(context, "velmera_download_channel")
                .setContentTitle(title)
                .setContentText("下载完成")
                .setContentIntent(contentIntent);
        completeBuilder.setSmallIcon(resolveSmallIcon())
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
        ;
        Notification notification = completeBuilder.build();
        try {
            notificationManager.notify(notificationId, notification);
        } catch (SecurityException ignored) {
            // 无通知权限时忽略
        }
    }

}
