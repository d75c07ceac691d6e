/*
 * Exercises the Setting screen reached from MainActivity's drawer: changing the PIN, mailing a
 * forgotten PIN, picking a reminder interval, feedback and reset. Helpers build a fresh
 * MainActivity, open the Setting group and keep its expandable list, then tap rows by flat
 * position, idling the main looper after each tap so posted work runs. Server state is prepared
 * and read back through the same WebAPIRequest the app uses, and results that arrive later are
 * awaited with waitFor. Row positions depend on which groups are expanded: Reminder's four day
 * rows appear only once it is expanded and shift every row below.
 */
package com.client.backupcontact;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Activity.PinActivity;
import com.client.backupcontact.HelperClass.Constants;
import com.client.backupcontact.HelperClass.ReminderOption;
import com.client.backupcontact.HelperClass.WebAPIRequest;
import com.client.backupcontact.Notification.NotificationBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, and forgot PIN from Settings and the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * JUnit creates a new instance for each test, so these fields, and the main and list set by
     * openSetting, never carry over between tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void setUp() {
        // Reading the shared server here makes a test fail at once if it is missing.
        assertNotNull(AppTests.SERVER);
        // The static login flag outlives a single test, so it is reset before each one.
        Constants.isCheckLogin = false;
    }

    @Test
    public void changePinUpdatesItOnTheServer() {
        signedIn("t3.change@example.com", "1234");
        Dialog dialog = changePinDialog();
        type(dialog, "1234", "5678", "5678");
        // The change goes to the server, so the success toast is awaited; the dialog then closes
        // and the server accepts the new PIN.
        AppTests.waitFor(() -> "PIN changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertTrue(server("checkPassword", "registered_email", "t3.change@example.com", "password", "5678").contains("\"success\":\"true\""));
    }

    @Test
    public void changePinRefusesEmptyMismatchedAndWrongOldPin() {
        signedIn("t3.wrong@example.com", "1234");
        Dialog dialog = changePinDialog();
        // Each case leaves one field empty or the confirmation different, and names the toast
        // expected.
        String[][] cases = {{"", "5678", "5678", "Old PIN is required"}, {"1234", "", "5678", "New PIN is required"},
                {"1234", "5678", "", "Confirm PIN is required"}, {"1234", "5678", "5679", "Confirm PIN doesn't matches"}};
        for (String[] c : cases) {
            type(dialog, c[0], c[1], c[2]);
            // These toasts are read straight after the click without waiting, and the dialog stays
            // open for another try.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // A wrong old PIN passes the local checks and is refused only after the server answers, so
        // this toast is awaited; the server still holds 1234.
        type(dialog, "9999", "5678", "5678");
        AppTests.waitFor(() -> "Old PIN doesn't match".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("checkPassword", "registered_email", "t3.wrong@example.com", "password", "1234").contains("\"success\":\"true\""));
    }

    @Test
    public void forgotPinMailsItToTheSavedOrTypedEmail() {
        signedIn("t3.pin@example.com", "4321");
        int before = AppTests.SERVER.mails().size();
        click(1);
        AppTests.waitFor(() -> AppTests.SERVER.mails().size() > before);
        // The mail goes to the saved address and carries the stored PIN.
        assertEquals("To: t3.pin@example.com\nSubject: Your backup PIN\n\nYour PIN is 4321", AppTests.SERVER.mails().get(before));
        assertEquals("Password sent successfully, check your inbox ", ShadowToast.getTextOfLatestToast());

        // Nothing saved: a dialog asks for the address.
        prefs("userData").edit().clear().commit();
        click(1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edt_email_id)).setText("t3.pin@example.com");
        ask.findViewById(R.id.btn_send).performClick();
        // The typed address gets a second mail after the first.
        AppTests.waitFor(() -> AppTests.SERVER.mails().size() > before + 1);
    }

    @Test
    public void forgotPinOnThePinScreenMailsIt() {
        // Only the address is registered and stored; the PIN screen opens in check mode and its
        // forgot link mails to that address.
        server("registerUser", "email_id", "t3.pinscreen@example.com");
        prefs("userData").edit().putString("registered_email", "t3.pinscreen@example.com").commit();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, new Intent(app, PinActivity.class)
                .putExtra("check password", "check")).setup().get();
        int before = AppTests.SERVER.mails().size();
        pin.findViewById(R.id.txt_forgot_pin).performClick();
        AppTests.waitFor(() -> AppTests.SERVER.mails().size() > before);
        assertTrue(AppTests.SERVER.mails().get(before).startsWith("To: t3.pinscreen@example.com\n"));
        assertEquals("Password sent successfully to t3.pinscreen@example.com, check your inbox ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderIntervalSetsTheAlarm() {
        openSetting();
        click(2); // expands Reminder; its rows 5/10/15/30 days follow at 3..6 (5 days starts ticked)
        // Indexes into Reminder's four child rows; the order ticks 10, 15 and 30 days, then
        // returns to 5, the row ticked at the start.
        int[] rows = {1, 2, 3, 0};
        int[] days = {10, 15, 30, 5};
        for (int i = 0; i < days.length; i++) {
            // Reminder is group 2 and expanded, so its child rows start at flat position 3.
            click(3 + rows[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(String.valueOf(days[i]), prefs("reminder").getString("option", ""));
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
            // Each pick leaves one alarm, due that many days from now within a minute; 30 days is
            // 2,592,000,000 ms.
            assertTrue(days[i] + " days", Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - days[i] * DAY) < 60000);
        }
    }

    @Test
    public void drawingTheReminderRowsAgainLeavesTheAlarm() {
        // Preferences and an alarm are set up as if ten days had been picked a day earlier, so the
        // alarm is due in nine days.
        prefs("reminder").edit().putString("option", "10").putString("10 days", "checked").commit();
        long at = System.currentTimeMillis() + 9 * DAY; // chosen a day ago
        alarms.setExact(AlarmManager.RTC_WAKEUP, at, PendingIntent.getBroadcast(app, 1,
                new Intent(app, NotificationBroadcastReceiver.class).putExtra("option", "10"), PendingIntent.FLAG_ONE_SHOT));
        openSetting();
        click(2);
        // Drawing the Reminder rows must not reschedule: the trigger time stays exactly the same.
        assertEquals(at, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void savedReminderIsTickedEachTimeSettingsOpen() {
        prefs("reminder").edit().putString("option", "5").commit(); // as a login leaves it
        // Opening Setting twice checks that the saved interval is still ticked the second time the
        // rows are drawn.
        for (int i = 0; i < 2; i++) {
            openSetting();
            click(2);
            assertTrue(new ReminderOption(app).get_checked_value("5 days"));
        }
    }

    @Test
    public void feedbackOpensAMailToTheStudio() {
        openSetting();
        // With Reminder collapsed, flat position 3 is the feedback entry; it opens a chooser
        // wrapping a mailto intent.
        click(3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@company.example", mail.getDataString());
    }

    @Test
    public void resetLogsOutAndCancelsTheReminder() {
        signedIn("t3.reset@example.com", "1234");
        // Marks the session as logged in and redraws the drawer, so its last group is no longer
        // Login before the reset.
        prefs("data").edit().putBoolean("isflagLogin", true).putString("user_id", "1").commit();
        main.notifyDrawerAdapter();
        assertFalse(drawerHasLogin());
        alarms.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * DAY, PendingIntent.getBroadcast(app, 1,
                new Intent(app, NotificationBroadcastReceiver.class).putExtra("option", "5"), PendingIntent.FLAG_ONE_SHOT));

        // Position 4 is the Reset group, which asks for confirmation first.
        click(4);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset", shadowOf(sure).getTitle().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After reset the login flag is false, user_id is gone, the user and email preferences are
        // empty, the alarm is cancelled, the drawer ends with Login again and MainActivity is
        // started anew.
        assertFalse(prefs("data").getBoolean("isflagLogin", true));
        assertFalse(prefs("data").contains("user_id"));
        assertTrue(prefs("userData").getAll().isEmpty());
        assertTrue(prefs("email data").getAll().isEmpty());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(drawerHasLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user known to the server with this PIN, stored as the app stores a login, on the Setting screen. */
    private void signedIn(String email, String pin) {
        // Registers the address and stores the PIN on the server, then saves the address and a
        // user id in userData before opening Setting.
        server("registerUser", "email_id", email);
        server("savePassword", "registered_email", email, "password", pin);
        prefs("userData").edit().putString("registered_email", email).putString("user_id", "1").commit();
        openSetting();
    }

    private void openSetting() {
        // Each call builds a new MainActivity and replaces main and list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.drawer_list);
        // No group above Setting is expanded, so its group index 5 is also its flat position,
        // which performItemClick takes; the title check fails fast if the drawer order changes.
        int setting = 5;
        assertEquals("Setting", drawer.getExpandableListAdapter().getGroup(setting));
        drawer.performItemClick(null, setting, setting);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        list = screen.findViewById(R.id.exp_listview);
    }

    private void click(int flatPosition) {
        // Passes the flat position as both position and id; the row view is the list's child at
        // that index, which is null if the list has not laid it out.
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, flatPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog changePinDialog() {
        click(0);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String old, String pin, String confirm) {
        ((EditText) dialog.findViewById(R.id.current_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(pin);
        ((EditText) dialog.findViewById(R.id.confirm_new_password)).setText(confirm);
        // No idle follows, so callers either read a toast the click raised at once or wait for a
        // later one.
        dialog.findViewById(R.id.save_button).performClick();
    }

    private boolean drawerHasLogin() {
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.drawer_list)).getExpandableListAdapter();
        // Logged out, the drawer's last group is the Login entry.
        return "Login".equals(menu.getGroup(menu.getGroupCount() - 1));
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String server(String call, String... keyValues) {
        // Pairs the arguments in order as key then value, so "email_id", address gives the form
        // {email_id=address}; an odd count throws ArrayIndexOutOfBoundsException.
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.put(keyValues[i], keyValues[i + 1]);
        }
        // Posts the form to the named call under the server's base URL and returns the reply as a
        // string, which tests search for a success flag.
        return new WebAPIRequest().performPostCall(AppTests.SERVER.baseUrl() + "ApiHomeNewApp/" + call + "/2/android/1", form, null);
    }
}
