/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into system
 * notifications that open MainActivity. Data-only messages are skipped. When the payload has a
 * body, it first goes to sendNotification, which posts an expanded-text notification under the app
 * name with a random id. A second notification is then posted from the payload's own title and
 * body on the "Default" channel with id 0. Both notifications reach MainActivity through clear-top
 * intents.
 */
package com.client.backupcontact.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // getNotification() is null for data-only messages, which have nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // A non-null body yields two notifications for one message: the one from sendNotification
        // and the id-0 one below.
        if (remoteMessage.getNotification().getBody() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, so this PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.backup_app_icon)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the builder above already targets the
        // "Default" id created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0, so each notification from this path replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());


    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity left on top after clearing
        // receives the intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Random random = new Random();
        // nextInt(100 - 0) + 0 yields 0 to 99. A varying request code keeps this PendingIntent
        // from matching one already issued for the same intent, though two messages can draw the
        // same code.
        int m = random.nextInt(100 - 0) + 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_ONE_SHOT);

        long when = System.currentTimeMillis(); // notification time
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // default notification sound
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000});
        // From Lollipop the notification also gets a transparent accent color and the app icon as
        // its large icon. Otherwise both branches set the same fields.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setColor(Color.TRANSPARENT)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.backup_app_icon))
                    .setSmallIcon(R.drawable.backup_app_icon).setWhen(when)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this).setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.backup_app_icon).setWhen(when)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);

        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Random id in 0 to 99, so earlier notifications usually stay visible; a repeated id
        // replaces the one already shown under it.
        notificationManager.notify(new Random().nextInt(100), notificationBuilder.build());
    }


}
