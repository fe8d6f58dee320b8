/*
 * Shows a local notification for broadcasts that carry a "title" extra, with the "message" extra
 * as its text. Tapping it brings MainActivity forward with CLEAR_TOP and SINGLE_TOP, and the
 * notification dismisses itself. Broadcasts with no extras or no "title" are ignored.
 */
package com.jalridex.kbro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cg.portal.R;

import java.util.Random;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getExtras() == null) return;

        if (intent.getExtras().containsKey("title")) {
            String title = intent.getExtras().getString("title");
            String messageBody = intent.getExtras().getString("message");
            final Intent mainIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with an unchanging intent gives every notification an equivalent
            // PendingIntent. That intent has no extras, so MainActivity.onNewIntent sends no read
            // report for it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

            // Uses the channel id created in MainActivity.onCreate.
            NotificationCompat.Builder noti = new NotificationCompat.Builder(context, "cg_local_notification");
            noti.setSmallIcon(R.mipmap.ic_launcher);
            noti.setContentTitle(title);
            noti.setContentText(messageBody);
            noti.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            noti.setCategory(NotificationCompat.CATEGORY_REMINDER);
            noti.setContentIntent(pendingIntent);
            noti.setAutoCancel(true);

            Notification n = noti.build();
            n.defaults |= Notification.DEFAULT_SOUND;
            n.defaults |= Notification.DEFAULT_VIBRATE;
            // A random id gives each notification its own slot; an id that repeats replaces the
            // earlier notification with that id.
            int nn = new Random().nextInt();
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.notify(nn, n);
        }
    }

}
