/*
 * Tests the home screen's Take Backup button, which writes a vCard file and then relabels itself
 * Email it, and the email step that follows. In that step the backup is handed to a mail chooser
 * and uploaded, or, when logged out, a Google sign-in comes first. setUp seeds two contacts, so
 * every backup holds two cards. takeBackup and emailIt drive the two clicks and are also used by
 * BackupHistoryTest. Server state is prepared through BackupHistoryTest's helpers and checked
 * through AppTests.SERVER.
 */
package com.client.backupcontact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.LinearLayout;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.DataBase.AlarmHandler;
import com.client.backupcontact.DataModel.AlarmData;
import com.client.backupcontact.FragmentClass.BackupHistoryFragment;
import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.HelperClass.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import contacts.ContactsStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Take a backup on the home screen and email it, logged in or through Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() {
        AppTests.SERVER.baseUrl();
        ContactsStore contacts = AppTests.contacts();
        // Ann has a phone and an email, and Bob a phone and a note; the file test looks for one
        // field of each.
        contacts.addContact("Ann", "Lee", "+15550101", "ann@example.com", null);
        contacts.addContact("Bob", "Stone", "+15550102", null, "neighbour");
        // Reset before each test, since Constants keeps static state.
        Constants.isCheckLogin = false;
        // FileProvider keeps its roots statically; each test has new data directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static MainActivity takeBackup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.take_backup);
        button.performClick();
        // The same button becomes the email step once the file is written, so its label marks the
        // end of the backup.
        AppTests.waitFor(() -> "Email it".contentEquals(button.getText()));
        return activity;
    }

    private static HomeScreenFragment home(MainActivity activity) {
        return (HomeScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Email it, then the share dialog's email choice. */
    static void emailIt(MainActivity activity) {
        activity.findViewById(R.id.take_backup).performClick();
        // The dialog clicked is the latest one shown after the second click on the button.
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_googlelayout).performClick();
    }

    @Test
    public void takeBackupWritesEveryContactsCardIntoTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This user id reappears in the backup's file name.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("user_id", "42").commit();
        MainActivity activity = takeBackup();

        File file = new File(home(activity).storage_path);
        // Both sides are made canonical, so two spellings of the same folder still compare equal.
        assertEquals(activity.getExternalFilesDir("SCM1ContactBackup").getCanonicalFile(), file.getParentFile().getCanonicalFile());
        // The 42 after SCM1 is the user id set above, followed by groups of 8 and 4 digits; for
        // example, SCM142_12345678_1234.vcf matches.
        assertTrue(file.getName(), file.getName().matches("SCM142_\\d{8}_\\d{4}\\.vcf"));
        String cards = new String(Files.readAllBytes(file.toPath()));
        // Splitting on the marker gives one more piece than there are cards, since the text before
        // the first card is an empty piece: two cards give three pieces.
        assertEquals(2, cards.split("BEGIN:VCARD").length - 1);
        assertTrue(cards, cards.contains("FN:Ann Lee") && cards.contains("EMAIL:ann@example.com")
                && cards.contains("TEL:+15550102") && cards.contains("NOTE:neighbour"));
        // The progress text reaches 100 % once every contact is written.
        assertEquals("100 %", home(activity).percentage.getText().toString());
    }

    @Test
    public void takeBackupWithoutContactPermissionsOnlyAsks() {
        // With READ_CONTACTS denied, the click only asks: a toast appears, no file path is set and
        // the button stays enabled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.take_backup);
        button.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enable CONTACT"));
        assertEquals("", home(activity).storage_path);
        assertTrue(button.isEnabled());
    }

    @Test
    public void takeBackupWithNoContactsKeepsTakeBackup() {
        AppTests.contacts();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.take_backup);
        String label = button.getText().toString();
        button.performClick();
        // Waits for the button to be enabled again, then expects its label unchanged and no file
        // path.
        AppTests.waitFor(button::isEnabled);
        assertEquals(label, button.getText().toString());
        assertEquals("", home(activity).storage_path);
    }

    @Test
    public void emailItWhileLoggedInMailsAndUploadsTheBackup() throws Exception {
        String email = "t2.emailit@example.com";
        String userId = BackupHistoryTest.login(email);
        MainActivity activity = takeBackup();
        File file = new File(home(activity).storage_path);
        emailIt(activity);

        AppTests.waitFor(() -> "Backup successful".equals(ShadowToast.getTextOfLatestToast()));
        // the newest start first: the upload's MainActivity, then the mail chooser
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chooser wraps the ACTION_SEND intent. Its recipient is the logged-in email, and its
        // attachment is a content URI from the app's provider that ends in the backup's file name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.client.backupcontact.provider", attachment.getAuthority());
        assertTrue(attachment.getPath(), attachment.getPath().endsWith("/" + file.getName()));

        // The server holds exactly one upload under the email, byte for byte the local file.
        Map<String, byte[]> uploads = AppTests.SERVER.uploads(email);
        assertEquals(Arrays.asList(file.getName()), new ArrayList<>(uploads.keySet()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), uploads.get(file.getName()));
        // One alarm record is written for the upload, with count 1 and the server's newest backup
        // id.
        List<AlarmData> records = new AlarmHandler(activity).getAllRecords();
        assertEquals(1, records.size());
        assertEquals(BackupHistoryTest.backupIds(userId).get(0), records.get(0).getBackup_id());
        assertEquals("1", records.get(0).getCount());
        assertEquals(1, activity.getSharedPreferences("email data", Context.MODE_PRIVATE).getInt("total backups", 0));
    }

    /** Signs in with Google from the share dialog and answers the sign-in with the email. */
    private static MainActivity emailItThroughGoogle(String email) {
        MainActivity activity = takeBackup();
        emailIt(activity);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // The sign-in is started for a result with request code 100. Answering it with RESULT_OK
        // and an email extra lets the flow continue.
        assertEquals(100, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", email));
        return activity;
    }

    @Test
    public void emailItWhileLoggedOutRegistersTheGoogleAccountThenUploads() {
        String email = "t2.google@example.com";
        MainActivity activity = emailItThroughGoogle(email);

        AppTests.waitFor(() -> "Backup successful".equals(ShadowToast.getTextOfLatestToast()));
        // The Google email becomes the login: one upload is stored under it and the login
        // preferences are set.
        assertEquals(1, AppTests.SERVER.uploads(email).size());
        assertTrue(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isflagLogin", false));
        assertEquals(email, activity.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("registered_email", ""));
    }

    @Test
    public void threeBackupsOnTheServerShowTheLimitAndOkOpensTheHistory() {
        String email = "t2.limit@example.com";
        String userId = BackupHistoryTest.login(email);
        for (int i = 1; i <= 3; i++) {
            // Three backups are put on the server before the app's own backup is emailed.
            BackupHistoryTest.upload(userId, email, "limit" + i + ".vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
        }
        MainActivity activity = takeBackup();
        emailIt(activity);

        // Instead of uploading, a dialog with ok_backup appears. Its OK opens the history fragment
        // listing the three backups, and the server still holds three.
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_backup) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_backup).performClick();
        AppTests.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BackupHistoryFragment);
        LinearLayout rows = activity.findViewById(R.id.lin_previous_backup);
        assertEquals(3, rows.getChildCount());
        assertEquals(3, AppTests.SERVER.uploads(email).size());
    }
}
