/*
 * Checks the PIN gate in front of downloading a backup from the history list. The download helper
 * logs in, optionally stores a PIN on the server and locally, uploads one vCard and taps the
 * history row's download, returning the PinActivity intent that MainActivity started for a result.
 * Each test then builds PinActivity from that intent, types digits by tapping tagged keys, and
 * hands the PIN screen's result back to MainActivity with receiveResult. Outcomes that arrive
 * later are polled with waitFor.
 */
package com.client.backupcontact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Activity.PinActivity;
import com.client.backupcontact.HelperClass.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A backup is downloaded from the history behind a 4-digit PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Plain ASCII with CRLF line ends, so its character count equals the byte size of the
     * downloaded file, which the first test waits for.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dan Pin\r\nTEL:+15550199\r\nEND:VCARD\r\n";

    @Before
    public void setUp() {
        AppTests.SERVER.baseUrl();
        // A static flag outlives a single test, so it is reset before each one to start every test
        // from the same value.
        Constants.isCheckLogin = false;
    }

    /** Logs in with one backup on the server, opens the history and taps the row's download. */
    private static ShadowActivity.IntentForResult download(MainActivity[] activity, String email, String pin) {
        // The activity comes back through a one-element array because the method already returns
        // the started intent. A null pin leaves no PIN anywhere, which leads to the set-PIN path;
        // otherwise the PIN is saved both on the server and in LOGIN preferences so the app treats
        // it as already set.
        String userId = BackupHistoryTest.login(email);
        if (pin != null) {
            BackupHistoryTest.form("savePassword", "registered_email=" + email + "&password=" + pin);
            RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("password", pin).commit();
        }
        BackupHistoryTest.upload(userId, email, "pin_" + userId + ".vcf", CARD);
        activity[0] = BackupHistoryTest.openHistory();
        // Exactly one history row is expected, the upload above; its download icon starts the PIN
        // screen.
        BackupHistoryTest.rows(activity[0], 1).getChildAt(0).findViewById(R.id.img_slide_download).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity[0]).getNextStartedActivityForResult();
        assertEquals(PinActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static void enter(PinActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each pad key carries its digit as a tag, so "2468" taps the keys tagged 2, 4, 6 and
            // 8 in that order.
            pin.findViewById(android.R.id.content).findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    private static int pinImage(PinActivity pin, int id) {
        // The resource id the indicator's drawable was created from tells a filled circle from an
        // empty one.
        return shadowOf(((ImageView) pin.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstDownloadSetsThePinThenFetchesTheFileIntoTheFolder() throws Exception {
        String email = "t2.download@example.com";
        MainActivity[] activity = new MainActivity[1];
        ShadowActivity.IntentForResult started = download(activity, email, null);
        // With no PIN stored, the download opens PinActivity in set mode, marked by the "first
        // time" extra.
        assertEquals("yes", started.intent.getStringExtra("first time"));
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();
        assertEquals("Set 4 digit PIN", ((TextView) pin.findViewById(R.id.text1)).getText().toString());

        enter(pin, "2468");
        AppTests.waitFor(pin::isFinishing);
        // Setting a PIN finishes with result code 5, while checking a stored one finishes with 1
        // in the tests below.
        assertEquals(5, shadowOf(pin).getResultCode());
        assertTrue(BackupHistoryTest.form("checkPassword", "registered_email=" + email + "&password=2468").contains("\"success\":\"true\""));

        // MainActivity gets the PIN screen's result and asks for confirmation before downloading.
        shadowOf(activity[0]).receiveResult(started.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your backup file will be downloaded"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one file was uploaded for this address, so the first key is its name on the server
        // and in the download folder.
        String name = AppTests.SERVER.uploads(email).keySet().iterator().next();
        File file = new File(activity[0].getExternalFilesDir("SCM1ContactBackup"), name);
        // The download completes later; the file is polled until it reaches the card's length,
        // then compared in full.
        AppTests.waitFor(() -> file.length() == CARD.length());
        assertEquals(CARD, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void storedPinIsCheckedAndAWrongOneShakesAndClears() {
        MainActivity[] activity = new MainActivity[1];
        ShadowActivity.IntentForResult started = download(activity, "t2.checkpin@example.com", "1357");
        assertEquals("check", started.intent.getStringExtra("check password"));
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();

        enter(pin, "1111");
        // A wrong PIN is only known after the check, so the test waits until the fourth circle is
        // emptied again before looking at the shake.
        AppTests.waitFor(() -> pinImage(pin, R.id.img_pin4) == R.drawable.inactivecircle1);
        List<Animation> shakes = shadowOf((View) pin.findViewById(R.id.lin_password)).getAnimations();
        assertEquals(1, shakes.size());
        // One shake set to repeat five times runs on the dot row, and the screen stays open for
        // another try.
        assertEquals(5, shakes.get(0).getRepeatCount());
        assertFalse(pin.isFinishing());
        assertEquals(R.drawable.inactivecircle1, pinImage(pin, R.id.img_pin1));
        assertEquals(R.drawable.inactivecircle1, pinImage(pin, R.id.img_pin4));

        // The cleared pad takes a fresh four digits; the right PIN finishes with code 1, and
        // MainActivity answers with its download dialog.
        enter(pin, "1357");
        AppTests.waitFor(pin::isFinishing);
        assertEquals(1, shadowOf(pin).getResultCode());
        shadowOf(activity[0]).receiveResult(started.intent, 1, shadowOf(pin).getResultIntent());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void correctPinWithoutTheCheckExtraHandsBackTheResult() {
        String email = "t22.nocheck@example.com";
        BackupHistoryTest.login(email);
        BackupHistoryTest.form("savePassword", "registered_email=" + email + "&password=2580");
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("password", "2580").commit();
        // Only a history extra is passed, without the check extra, yet a correct PIN still
        // finishes with code 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("history", "{}");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();

        enter(pin, "2580");
        AppTests.waitFor(pin::isFinishing);
        assertEquals(1, shadowOf(pin).getResultCode());
    }

    @Test
    public void cancelFromSettingsReturnsToTheHomeScreen() {
        // With the settings extra, Cancel starts MainActivity and finishes the PIN screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("from settings", "settings");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();

        pin.findViewById(R.id.btn_cancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void downloadOfABackupGoneFromTheServerSaysSoAndKeepsNoFile() {
        String email = "t22.gone@example.com";
        MainActivity[] activity = new MainActivity[1];
        ShadowActivity.IntentForResult started = download(activity, email, "1470");
        String name = AppTests.SERVER.uploads(email).keySet().iterator().next();
        // The download icon's tag holds the row's cb_id, used here to delete the backup on the
        // server after the row was listed.
        Object cbId = BackupHistoryTest.rows(activity[0], 1).getChildAt(0).findViewById(R.id.img_slide_download).getTag();
        BackupHistoryTest.form("deleteBackedUpdata", "cb_id=" + cbId);

        // Code 1 is what a correct PIN returns, so the download now asks for a file the server no
        // longer has; the app answers with a toast and leaves nothing in the folder.
        shadowOf(activity[0]).receiveResult(started.intent, 1, new Intent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.waitFor(() -> "Please try again after some time".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(activity[0].getExternalFilesDir("SCM1ContactBackup"), name).exists());
    }
}
