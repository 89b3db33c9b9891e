/*
 * Keeps a running count of unread chat messages and shows it in one notification that each new
 * batch replaces; reset() zeroes the count and removes the notification. Both methods are
 * synchronized, so the count and the shown text stay in step across threads.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows one notification counting the new chat messages; reset() clears it.
 */
public class EaseNotifier {
    private static final int NOTIFY_ID = 0x3a11;
    private static final String CHANNEL = "ease_chat";
    private final Context context;
    private int newCount;

    public EaseNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void onNewMessages(int count) {
        // Counts add up until reset: onNewMessages(2) then onNewMessages(3) shows 5.
        newCount += count;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later do not show notifications posted to a channel that does not exist,
        // so the channel is created before each notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id makes each call replace the earlier notification rather than add one;
        // auto-cancel dismisses it on tap but leaves newCount as it is.
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentText(newCount + "条新消息")
                .setAutoCancel(true)
                .build());
    }

    public synchronized void reset() {
        newCount = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
