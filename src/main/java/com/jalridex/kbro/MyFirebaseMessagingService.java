/*
 * Displays incoming FCM messages that carry a notification payload as high-priority notifications;
 * data-only messages produce nothing. Each one takes the next value of the static notificationId
 * counter. Tapping it reopens MainActivity with a "Notification" extra, which makes onNewIntent
 * report the message as read. On API 26 and later the channel "noti" plus the app name is created
 * before each notify.
 */
package com.jalridex.kbro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cg.portal.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (notification != null) {
            // Incremented before use, so the first id is 2. Being static, the counter restarts at
            // 1 with each new process.
            notificationId++;
            Intent intent = new Intent(this, com.jalridex.kbro.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This extra makes the extras bundle non-null, which is the condition
            // MainActivity.onNewIntent checks before reporting.
            intent.putExtra("Notification", true);

            // With one request code and FLAG_UPDATE_CURRENT, all these notifications share one
            // PendingIntent that is updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = "noti" + getString(R.string.app_name);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

            notificationBuilder.setContentTitle(notification.getTitle());
            notificationBuilder.setContentText(notification.getBody());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setNumber(1);

            int sdk = Build.VERSION.SDK_INT;

            // Replaces the launcher icon set earlier; the last setSmallIcon call wins.
            notificationBuilder.setSmallIcon(R.drawable.ic_noti);
            notificationBuilder.setColor(getResources().getColor(R.color.colorAccent));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists only updates its name and description, so
            // repeating this per message keeps one channel.
            if (sdk >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    @Override
    public final void onDeletedMessages() {
    }

    /**
     * Shared across all instances for the life of the process.
     */
    public static int notificationId = 1;
}
