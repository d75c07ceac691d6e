/*
 * Handles a reminder alarm: it shows a notification asking for a contact backup, then re-arms
 * itself for a later time chosen from the "option" extra. The option that arrived is copied into
 * the next alarm's intent, so the cycle repeats with the same spacing. When the extra is empty,
 * the pending alarm is cancelled and nothing is rescheduled. For the numeric options and for
 * unrecognised ones, the computed next time and an option are also saved in the "reschedule"
 * shared preferences. The fields hold working values for one onReceive call.
 */
package com.client.backupcontact.Notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed id, so each reminder replaces the previous one if it is still showing.
     */
    public int MY_NOTIFICATION_ID = 1;
    Intent alarmIntent;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    SharedPreferences reschedulePrefs;
    SharedPreferences.Editor reschedulePrefsEditor;
    String addedDateString = "";
    Date addedDate;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // An empty or missing option still shows the notification, but it ends the cycle below.
        String option = bundle.getString("option", "");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence from = Constants.APP_NAME;
        Intent appIntent = new Intent(context, NotificationAction.class);
        // Tapping opens NotificationAction, which forwards to MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                appIntent, 0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentTitle(from)
                .setContentIntent(contentIntent)
                .setContentText("Do contact backup").setSound(alarmSound)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon());

        // Notification.Builder.build() exists only from API 16, so older versions use
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(MY_NOTIFICATION_ID, notificationBuilder.getNotification());
        } else {
            notificationManager.notify(MY_NOTIFICATION_ID, notificationBuilder.build());
        }

        // This pattern mixes 24-hour "HH" with "a", so the AM/PM text always matches the real
        // hour; English, so the marker reads "AM" or "PM" in any locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
        String currentTime = simpleDateFormat.format(new Date());

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(context, NotificationBroadcastReceiver.class);

        alarmIntent.putExtra("option", option);
        // Uses the same target class and request code 1 as the alarm set at the end, and extras
        // are ignored when matching. This handle therefore refers to any alarm already pending,
        // and the two cancels clear it before a new one is set.
        pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

        // Cancel the pending alarm before scheduling the next one
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        Calendar now = Calendar.getInstance();
        // Without an option nothing is rescheduled, so the reminder stops here.
        if (!option.equals("")) {

            // "daily" adds 120 hours (5 days), "weekly" 240 (10 days) and "monthly" 720 (30 days).
            // These three branches save nothing to preferences.
            if (option.equalsIgnoreCase("daily")) {
                now.add(Calendar.HOUR, 120);
                // Every span is a multiple of 24 hours, so re-setting AM/PM from the current
                // time's marker keeps the next alarm in the same half of the day as now.
                if (currentTime.contains("PM") || currentTime.contains("pm"))
                    now.set(Calendar.AM_PM, Calendar.PM);
                else
                    now.set(Calendar.AM_PM, Calendar.AM);
            } else if (option.equalsIgnoreCase("weekly")) {
                now.add(Calendar.HOUR, 240);
                if (currentTime.contains("PM") || currentTime.contains("pm"))
                    now.set(Calendar.AM_PM, Calendar.PM);
                else
                    now.set(Calendar.AM_PM, Calendar.AM);

            } else if (option.equalsIgnoreCase("monthly")) {
                now.add(Calendar.HOUR, 720);
                if (currentTime.contains("PM") || currentTime.contains("pm"))
                    now.set(Calendar.AM_PM, Calendar.PM);
                else
                    now.set(Calendar.AM_PM, Calendar.AM);

            } else if (option.equals("5") || option.equals("10") || option.equals("15") ||
                    option.equals("30")) {
                // The equals checks above ensure parseInt only sees one of these four strings, so
                // it cannot throw and one case always matches.
                switch (Integer.parseInt(option)) {

                    case 5: {
                        // Example: received at 21:00 on a Monday, adding 120 hours gives 21:00 on
                        // Saturday. The saved string reads 21:00:00 PM, and the re-set keeps PM.
                        now.add(Calendar.HOUR, 120);
                        // The new time is formatted with the same pattern as currentTime and saved
                        // with the option before the AM/PM re-set below.
                        addedDate = now.getTime();
                        addedDateString = simpleDateFormat.format(addedDate);
                        reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                        reschedulePrefsEditor.putString("option", "5");
                        // apply() writes in the background, so the receiver does not block on
                        // disk.
                        reschedulePrefsEditor.apply();


                        if (currentTime.contains("PM") || currentTime.contains("pm"))
                            now.set(Calendar.AM_PM, Calendar.PM);
                        else
                            now.set(Calendar.AM_PM, Calendar.AM);
                        break;
                    }

                    case 10: {
                        // Ten days, with the same save-then-set steps as the 5 case.
                        now.add(Calendar.HOUR, 240);
                        addedDate = now.getTime();
                        addedDateString = simpleDateFormat.format(addedDate);
                        reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                        reschedulePrefsEditor.putString("option", "10");
                        reschedulePrefsEditor.apply();

                        if (currentTime.contains("PM") || currentTime.contains("pm"))
                            now.set(Calendar.AM_PM, Calendar.PM);
                        else
                            now.set(Calendar.AM_PM, Calendar.AM);
                        break;
                    }

                    case 15: {
                        // 360 hours is 15 days.
                        now.add(Calendar.HOUR, 360);
                        addedDate = now.getTime();
                        addedDateString = simpleDateFormat.format(addedDate);
                        reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                        reschedulePrefsEditor.putString("option", "15");
                        reschedulePrefsEditor.apply();

                        if (currentTime.contains("PM") || currentTime.contains("pm"))
                            now.set(Calendar.AM_PM, Calendar.PM);
                        else
                            now.set(Calendar.AM_PM, Calendar.AM);
                        break;
                    }

                    case 30: {
                        // 720 hours is 30 days.
                        now.add(Calendar.HOUR, 720);
                        addedDate = now.getTime();
                        addedDateString = simpleDateFormat.format(addedDate);
                        reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                        reschedulePrefsEditor = reschedulePrefs.edit();
                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                        reschedulePrefsEditor.putString("option", "30");
                        reschedulePrefsEditor.apply();

                        if (currentTime.contains("PM") || currentTime.contains("pm"))
                            now.set(Calendar.AM_PM, Calendar.PM);
                        else
                            now.set(Calendar.AM_PM, Calendar.AM);
                        break;
                    }
                }
            } else {
                // Any other non-empty option is treated like 5 days and saved as "5". The
                // rescheduled intent below still carries the original option, so each later alarm
                // takes this branch again.
                now.add(Calendar.HOUR, 120);
                addedDate = now.getTime();
                addedDateString = simpleDateFormat.format(addedDate);
                reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                reschedulePrefsEditor = reschedulePrefs.edit();
                reschedulePrefsEditor.putString("alarm_time", addedDateString);
                reschedulePrefsEditor.putString("option", "5");
                reschedulePrefsEditor.apply();
                if (currentTime.contains("PM") || currentTime.contains("pm"))
                    now.set(Calendar.AM_PM, Calendar.PM);
                else
                    now.set(Calendar.AM_PM, Calendar.AM);
            }

            // Rebuilt because the earlier PendingIntent was cancelled. It carries the same option,
            // so the next onReceive repeats this schedule.
            alarmIntent = new Intent(context, NotificationBroadcastReceiver.class);
            alarmIntent.putExtra("option", option);
            pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // From KitKat, set() may be deferred and batched, so setExact() keeps the computed
            // time; on earlier versions set() was already exact.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);
            }
        }
    }

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // The choice depends only on API level: Lollipop or later gets the platform contact-card
        // drawable as the small icon, and earlier versions get the app's launcher foreground.
        return whiteIcon ? android.R.drawable.sym_contact_card : R.drawable.ic_launcher_foreground;
    }
}
