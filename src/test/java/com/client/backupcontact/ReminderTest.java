/*
 * Checks the backup reminder chain and push messages. A reminder fires by calling the receiver's
 * onReceive directly with an interval option; the receiver posts a notification and sets one
 * RTC_WAKEUP alarm that points back at itself, so each reminder schedules the next. Trigger times
 * are checked against the clock read just before the call, with a one-minute margin. Push messages
 * go straight into the messaging service's onMessageReceived and are read back through the
 * notification manager's shadow.
 */
package com.client.backupcontact;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Notification.MyFirebaseMessingService;
import com.client.backupcontact.Notification.NotificationAction;
import com.client.backupcontact.Notification.NotificationBroadcastReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One day in milliseconds, 86,400,000; a five-day option is expected 432,000,000 ms after the
     * call.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    static {
        AppTests.SERVER.baseUrl();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private long fire(String option) {
        // The clock is read before onReceive, and the assertions allow a 60000 ms difference for
        // time spent in the call.
        long before = System.currentTimeMillis();
        new NotificationBroadcastReceiver().onReceive(app,
                new Intent(app, NotificationBroadcastReceiver.class).putExtra("option", option));
        return before;
    }

    @Test
    public void reminderPostsNotificationSetsNextAlarmAndOpensTheApp() {
        long before = fire("5");
        Notification shown = shadowOf(notifications).getNotification(1);
        // Reminders are posted under notification id 1.
        assertEquals("Do contact backup", shadowOf(shown).getContentText().toString());

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        assertEquals(before + 5 * DAY, next.getTriggerAtMs(), 60000);
        // The alarm's intent targets this same receiver with the same option, so the next firing
        // repeats the interval.
        Intent again = shadowOf(next.operation).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), again.getComponent().getClassName());
        assertEquals("5", again.getStringExtra("option"));

        // Tapping the notification opens NotificationAction, which starts MainActivity and
        // finishes itself.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationAction.class.getName(), tap.getComponent().getClassName());
        ActivityController<NotificationAction> action = Robolectric.buildActivity(NotificationAction.class, tap).setup();
        Intent opened = shadowOf(action.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(action.get().isFinishing());
    }

    @Test
    public void eachIntervalSetsItsOwnNextAlarmReplacingTheLastOne() {
        // Each case is the option sent, the days expected before the next alarm, and the option
        // expected in the reschedule preferences. An unknown option such as "weird" falls back to
        // five days: the alarm is due 432,000,000 ms after the call and "5" is saved, while the
        // alarm's own extra keeps "weird".
        String[][] cases = {{"5", "5", "5"}, {"10", "10", "10"}, {"15", "15", "15"}, {"30", "30", "30"},
                {"weird", "5", "5"}};
        for (String[] c : cases) {
            long before = fire(c[0]);
            // Exactly one alarm after each call means the new alarm replaces the one set by the
            // previous case.
            assertEquals(c[0], 1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
            assertEquals(c[0], before + Integer.parseInt(c[1]) * DAY, next.getTriggerAtMs(), 60000);
            assertEquals(c[0], shadowOf(next.operation).getSavedIntent().getStringExtra("option"));
            assertEquals(c[2], app.getSharedPreferences("reschedule", Context.MODE_PRIVATE).getString("option", ""));
        }
        // An empty option schedules no alarm, but the reminder notification is still posted.
        fire("");
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("Do contact backup",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
    }

    @Test
    public void pushMessagePostsItsNotificationsOpeningTheApp() {
        MyFirebaseMessingService service = Robolectric.buildService(MyFirebaseMessingService.class).create().get();
        // The second notification gets a random id below 100; id 0 would be replaced by the first.
        for (int i = 0; i < 3 && notifications.getActiveNotifications().length < 2; i++) {
            service.onMessageReceived(new RemoteMessage("Sale", "Half price today"));
        }
        // Id 0 holds the message's own title and body on the "Default" channel and opens
        // MainActivity.
        Notification titled = shadowOf(notifications).getNotification(0);
        assertEquals("Sale", shadowOf(titled).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(titled).getContentText().toString());
        assertEquals("Default", titled.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(titled.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        Notification body = null;
        // The other notification is whichever is not the id 0 one; it carries the app name as
        // title and the body as big text.
        for (Notification n : all) {
            if (n != titled) {
                body = n;
            }
        }
        assertEquals("Backup Contact", shadowOf(body).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(body).getBigText().toString());

        notifications.cancelAll();
        // After clearing, a message with a title and no body posts only the id 0 notification.
        service.onMessageReceived(new RemoteMessage("Title only", null));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Title only", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void dataOnlyPushMessagePostsNothing() {
        MyFirebaseMessingService service = Robolectric.buildService(MyFirebaseMessingService.class).create().get();
        // A message with neither title nor body posts nothing.
        service.onMessageReceived(new RemoteMessage(null, null));
        assertEquals(0, shadowOf(notifications).size());
    }
}
