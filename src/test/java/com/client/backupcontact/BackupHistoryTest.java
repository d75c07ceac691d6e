/*
 * Tests the Backup History screen against a local backend. Static helpers post form or multipart
 * requests to that backend, so a test can register a user, upload backups and read the server's
 * list before any screen opens. login writes the preferences a logged-in app reads, openHistory
 * builds MainActivity and clicks the drawer entry, and rows waits for the backup list to reach an
 * expected size. Each test seeds the server first and opens the screen second. It then compares
 * rows, preferences, alarm records and sent mail with what the server holds.
 */
package com.client.backupcontact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.DataBase.AlarmHandler;
import com.client.backupcontact.DataModel.AlarmData;
import com.client.backupcontact.FragmentClass.MainMoreAppFragment;
import com.client.backupcontact.HelperClass.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backup history, deleting a backup and emailing it again. */
@RunWith(RobolectricTestRunner.class)
public class BackupHistoryTest {

    @Before
    public void setUp() {
        AppTests.SERVER.baseUrl();
        // Constants keeps static state that outlives a single test, so this flag is reset before
        // each one.
        Constants.isCheckLogin = false;
    }

    // ---- shared with BackupTest and PinTest: the backend as other devices leave it ----

    static String post(String api, String body, String type) {
        try {
            // The endpoint name sits between fixed path segments. setDoOutput makes
            // HttpURLConnection send the body as a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(AppTests.SERVER.baseUrl() + "ApiHomeNewApp/" + api + "/2/android/1").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an error status. The catch below turns that, like any other
            // failure, into an unchecked exception that fails the calling test.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String form(String api, String body) {
        return post(api, body, "application/x-www-form-urlencoded");
    }

    static String register(String email) {
        try {
            // The reply's user_details array holds the registered user, and the id is taken from
            // its first entry as a string.
            return new JSONObject(form("registerUser", "email_id=" + email)).getJSONArray("user_details").getJSONObject(0).getString("user_id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void upload(String userId, String email, String fileName, String card) {
        // Each part opens with the boundary b0 and a Content-Disposition header. The file part
        // carries the card text as its content, and the body closes with --b0-- after it.
        String part = "--b0\r\nContent-Disposition: form-data; name=\"";
        post("do_contact_backup_upload_oc_no_email", part + "user_id\"\r\n\r\n" + userId + "\r\n" + part + "email\"\r\n\r\n" + email
                + "\r\n" + part + "userfile\"; filename=\"" + fileName + "\"\r\n\r\n" + card + "\r\n--b0--\r\n", "multipart/form-data; boundary=b0");
    }

    /** The server's backups of the user, newest first: cb_id, file_name, created_date. */
    static JSONArray backups(String userId) {
        try {
            // A reply without a file_backup array throws here and fails the test.
            return new JSONObject(form("get_previous_contact_backup", "user_id=" + userId)).getJSONArray("file_backup");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static List<String> backupIds(String userId) {
        List<String> ids = new ArrayList<>();
        JSONArray all = backups(userId);
        for (int i = 0; i < all.length(); i++) {
            // optString yields an empty string for an entry without cb_id. The order follows the
            // server's list, so index 0 is the newest backup.
            ids.add(all.optJSONObject(i).optString("cb_id"));
        }
        return ids;
    }

    /** Registers the email and leaves the preferences as the app's login does (no PIN yet). */
    static String login(String email) {
        String userId = register(email);
        Context app = RuntimeEnvironment.getApplication();
        // The user id and email go into four preference files, each with its own key names. commit
        // writes synchronously, so the values are in place before any activity reads them.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isflagLogin", true)
                .putString("user_id", userId).putString("email-id", email).commit();
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putString("user_id", userId)
                .putString("registered_email", email).putBoolean("isLogin", true).commit();
        app.getSharedPreferences("email data", Context.MODE_PRIVATE).edit().putString("user email", email)
                .putInt("total backups", backups(userId).length()).commit();
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("user_id", userId)
                .putString("registered_email", email).putString("password", "").commit();
        Constants.registered_email = email;
        return userId;
    }

    /** Starts the app and opens the drawer's Backup History. */
    static MainActivity openHistory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            // Groups are matched by title. Passing i as the flat position holds only while no
            // group before it is expanded.
            if ("Backup History".equals(drawer.getExpandableListAdapter().getGroup(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        AppTests.waitFor(() -> true);
        return activity;
    }

    static LinearLayout rows(MainActivity activity, int count) {
        LinearLayout rows = activity.findViewById(R.id.lin_previous_backup);
        // Blocks until the list shows exactly count rows, so a count of 0 waits for the list to
        // empty.
        AppTests.waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- tests ----

    @Test
    public void historyShowsTheNewestThreeBackupsWithLocalDates() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Dates are checked in Tokyo time. The previous default is restored in the finally block
        // so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String email = "t2.history@example.com";
            String userId = login(email);
            for (int i = 1; i <= 4; i++) {
                // a second apart, so each backup has its own date
                Thread.sleep(1000);
                // Each file is named by its upload order, h1.vcf to h4.vcf, so h4.vcf is the
                // newest.
                upload(userId, email, "h" + i + ".vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
            }
            MainActivity activity = openHistory();

            // Four backups exist but only three rows are expected, newest first: row 0 is h4.vcf
            // and row 2 is h2.vcf.
            LinearLayout rows = rows(activity, 3);
            for (int i = 0; i < 3; i++) {
                assertEquals("h" + (4 - i) + ".vcf", text(rows.getChildAt(i), R.id.txt_file_name).trim());
                assertEquals(email, text(rows.getChildAt(i), R.id.txt_email));
                String created = backups(userId).getJSONObject(i).getString("created_date");
                // The server's created_date is read as Los Angeles time and shown in the device
                // zone. For example, 23:00:00 in Los Angeles in winter (UTC-8) becomes 16:00:00 on
                // the next day in Tokyo (UTC+9).
                String local = LocalDateTime.parse(created, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                        .atZone(ZoneId.of("America/Los_Angeles")).withZoneSameInstant(ZoneId.of("Asia/Tokyo"))
                        .format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.getDefault()));
                assertEquals(local, text(rows.getChildAt(i), R.id.txt_date));
            }
            // The newest row's date is also what the screen stores as last_backup_date.
            assertEquals(text(rows.getChildAt(0), R.id.txt_date),
                    activity.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("last_backup_date", ""));
            // login stored the count before the four uploads, so 4 shows the screen took the count
            // from the server.
            assertEquals(4, activity.getSharedPreferences("email data", Context.MODE_PRIVATE).getInt("total backups", 0));
            // The history screen's own fragment hosts MainMoreAppFragment in its framecontainer.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.framecontainer) instanceof MainMoreAppFragment);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyIsEmptyWhenLoggedOutOrWithoutBackups() {
        // Nothing has logged in yet in this test, so the screen opens logged out and shows only
        // the no-backup text.
        MainActivity loggedOut = openHistory();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.no_backup_available_textview).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.history_view).getVisibility());

        login("t2.nobackup@example.com");
        MainActivity none = openHistory();
        // Unlike the logged-out case, the logged-in one is awaited before asserting, and the
        // history view must stay hidden.
        AppTests.waitFor(() -> none.findViewById(R.id.no_backup_available_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.history_view).getVisibility());
    }

    private static void clickPositive(String message) {
        // The latest dialog's message is checked before confirming, so an unexpected dialog fails
        // the test instead of being clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteRemovesTheBackupItsRowCountAndAlarmRecord() {
        String email = "t2.delete@example.com";
        String userId = login(email);
        upload(userId, email, "old.vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
        upload(userId, email, "new.vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
        // Newest first: ids[0] is new.vcf and ids[1] is old.vcf.
        List<String> ids = backupIds(userId);
        AlarmHandler alarms = new AlarmHandler(RuntimeEnvironment.getApplication());
        // Both backups get an alarm record with count 1 and no fire time, so the test can see
        // which record a delete removes.
        alarms.syncDatabase(Arrays.asList(record(ids.get(0), "1", ""), record(ids.get(1), "1", "")));
        MainActivity activity = openHistory();
        LinearLayout rows = rows(activity, 2);

        // Row 0 is new.vcf. After the confirmed delete, only old.vcf is left on the server and in
        // the alarm table, and the stored total drops to 1.
        rows.getChildAt(0).findViewById(R.id.img_slide_delete).performClick();
        clickPositive("Are you sure you want to delete this file?");
        rows(activity, 1);
        assertEquals("Backup deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("old.vcf"), new ArrayList<>(AppTests.SERVER.uploads(email).keySet()));
        assertEquals(1, activity.getSharedPreferences("email data", Context.MODE_PRIVATE).getInt("total backups", 0));
        assertFalse(alarms.checkExists("backup_id", ids.get(0)));
        assertTrue(alarms.checkExists("backup_id", ids.get(1)));

        // Deleting the last row leaves an empty list, the no-backup text shown and nothing on the
        // server.
        rows.getChildAt(0).findViewById(R.id.img_slide_delete).performClick();
        clickPositive("Are you sure you want to delete this file?");
        rows(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_available_textview).getVisibility());
        assertTrue(AppTests.SERVER.uploads(email).isEmpty());
    }

    /**
     * AlarmData holds the count and fire time as strings, so they are passed as text.
     */
    static AlarmData record(String backupId, String count, String fireTime) {
        AlarmData data = new AlarmData();
        data.setBackup_id(backupId);
        data.setCount(count);
        data.setAlarm_fire_time(fireTime);
        return data;
    }

    private static long mailsTo(String email) {
        // Only mails whose text starts with the To line followed directly by the backup subject
        // are counted.
        return AppTests.SERVER.mails().stream().filter(m -> m.startsWith("To: " + email + "\nSubject: Your contact backup")).count();
    }

    @Test
    public void resendMailsTheBackupAgain() {
        String email = "t2.resend@example.com";
        String userId = login(email);
        upload(userId, email, "again.vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
        MainActivity activity = openHistory();

        rows(activity, 1).getChildAt(0).findViewById(R.id.img_slide_resend).performClick();
        // Exactly one such mail must arrive, and some mail to the user must name the file.
        AppTests.waitFor(() -> mailsTo(email) == 1);
        assertTrue(AppTests.SERVER.mails().stream().anyMatch(m -> m.startsWith("To: " + email) && m.contains("again.vcf")));
    }

    @Test
    public void resendIsRefusedAfterThreeUntilTheRecordedTimePasses() {
        String email = "t2.limit3@example.com";
        String userId = login(email);
        // BackupTest's setup seeds its two contacts and clears the FileProvider cache, so its
        // backup flow can run inside this test.
        new BackupTest().setUp();
        // Backing up through the app, rather than through upload, leaves an alarm record at count
        // 1 for the new backup.
        BackupTest.emailIt(BackupTest.takeBackup());
        AppTests.waitFor(() -> "Backup successful".equals(ShadowToast.getTextOfLatestToast()));
        String id = backupIds(userId).get(0);
        AlarmHandler alarms = new AlarmHandler(RuntimeEnvironment.getApplication());
        MainActivity activity = openHistory();
        View resend = rows(activity, 1).getChildAt(0).findViewById(R.id.img_slide_resend);

        // Resends two and three raise the record's count to 2 and then 3, and each one sends a
        // mail.
        for (int i = 2; i <= 3; i++) {
            String count = String.valueOf(i);
            resend.performClick();
            AppTests.waitFor(() -> count.equals(alarms.getSingleRecord(id).get(0).getCount()));
        }
        assertEquals(2, mailsTo(email));
        // A further attempt with the count at 3 shows the limit alert and sends nothing, so the
        // mail count stays at 2.
        resend.performClick();
        String alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(alert, alert.startsWith("You have exceeded you today's limit, now you can try after 23 hour 5"));
        AppTests.waitFor(() -> true);
        assertEquals(2, mailsTo(email));

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
        // Moving the recorded time one hour (3,600,000 ms) into the past lets the next resend
        // through, and the count restarts at 1.
        alarms.updateRecord(record(id, "3", format.format(new Date(System.currentTimeMillis() - 3600_000L))));
        resend.performClick();
        AppTests.waitFor(() -> "1".equals(alarms.getSingleRecord(id).get(0).getCount()));
        assertEquals(3, mailsTo(email));
    }
}
