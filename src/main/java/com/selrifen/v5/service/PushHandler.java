package com.selrifen.v5.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrifen.v5.R;
import com.selrifen.v5.receiver.PushTracking;

import java.util.Map;

/**
 * Shows each push as a notification. Its title, body and url come from the data payload, else
 * from the notification payload; a tap sends the delivery broadcast (title, url) to PushTracking,
 * which opens the url.
 */
public class PushHandler extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "com_gamota_push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        String title = data.get("title");
        String body = data.get("body");
        String url = data.get("url");
        if (notification != null) {
            if (title == null) title = notification.getTitle();
            if (body == null) body = notification.getBody();
            if (url == null && notification.getLink() != null) url = notification.getLink().toString();
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.com_gamota_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Each push gets its own id, which is also the request code, so taps keep their own extras.
        int id = (int) System.currentTimeMillis();
        Intent delivery = new Intent("com.gamota.sdk.notification.delivery");
        delivery.setClass(this, PushTracking.class);
        delivery.putExtra("title", title);
        delivery.putExtra("url", url);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, delivery,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
