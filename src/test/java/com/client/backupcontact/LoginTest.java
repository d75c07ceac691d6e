/*
 * Opens Login from the last entry of MainActivity's drawer and drives each way in: typed email
 * with a confirm dialog, the Google sign-in result, and FacebookLoginActivity's login result, plus
 * forgot password. It asserts what a finished login leaves behind: user fields in
 * SharedPreferences, an alarm about five days ahead, and a MainActivity relaunched without Login.
 * Most tests use the shared AppTests server. Tests that need replies it never gives point
 * Constants.REGISTER_USER_URL or PREVIOUS_BACKUP_URL at a loopback HttpServer from backend().
 * setUp and tearDown save and restore those static URLs and stop that server. Results arrive
 * later, so tests wait on toasts, prefs or mail counts through AppTests.waitFor.
 */
package com.client.backupcontact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.client.backupcontact.Activity.FacebookLoginActivity;
import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.HelperClass.Constants;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by email, Google and Facebook, and forgot password, as started from the drawer's Login entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One day in milliseconds, used to check that the reminder lands five days ahead.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Saved before each test and written back after it, because tests overwrite these static
     * Constants fields and later tests would otherwise inherit a dead loopback URL.
     */
    private String registerUrl, historyUrl;
    /**
     * Stays null unless a test calls backend(), and tearDown stops it only then.
     */
    private HttpServer backend;

    @Before
    public void setUp() {
        // Reading AppTests.SERVER loads AppTests, and the assertion stops the test at once if the
        // shared server was not created.
        assertNotNull(AppTests.SERVER);
        // Reset so no test starts with a login check left over from an earlier one.
        Constants.isCheckLogin = false;
        registerUrl = Constants.REGISTER_USER_URL;
        historyUrl = Constants.PREVIOUS_BACKUP_URL;
    }

    @After
    public void tearDown() {
        Constants.REGISTER_USER_URL = registerUrl;
        Constants.PREVIOUS_BACKUP_URL = historyUrl;
        if (backend != null) {
            // Delay 0: stop does not wait for open exchanges.
            backend.stop(0);
        }
    }

    @Test
    public void loginByEmailRegistersTheUserAndHidesLogin() {
        // Adds a Google-type account, and the Login screen fills the email field from it (checked
        // just below).
        shadowOf(AccountManager.get(app)).addAccount(new Account("t3.mail@example.com", "com.google"));
        MainActivity main = openLogin();
        View login = screen(main);
        EditText email = login.findViewById(R.id.email_edittext);
        assertEquals("t3.mail@example.com", email.getText().toString());

        // Ticking rememberMe is what makes the email land in the data2 preferences checked at the
        // end.
        login.findViewById(R.id.rememberMe).performClick();
        login.findViewById(R.id.ok_textview).performClick();
        // The login goes on only after the positive button of this confirm dialog is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Is this your email id 't3.mail@example.com' ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertLoggedIn(main, "t3.mail@example.com");
        assertEquals("t3.mail@example.com", prefs("data2").getString("emailremember", ""));
        assertEquals("t3.mail@example.com", prefs("email data").getString("user email", ""));
    }

    @Test
    public void loginWithGoogleRegistersTheAccount() {
        MainActivity main = openLogin();
        screen(main).findViewById(R.id.google_plus).performClick();
        // The Google button starts a GOOGLE_SIGN_IN intent for a result. The test answers it with
        // an "email" extra, which becomes the registered email.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());

        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", "t3.google@example.com"));
        assertEquals("Hello t3.google@example.com", ShadowToast.getTextOfLatestToast());
        assertLoggedIn(main, "t3.google@example.com");
    }

    @Test
    public void loginWithFacebookRegistersTheAccount() {
        MainActivity main = openLogin();
        screen(main).findViewById(R.id.facebook_login).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());

        // Built from the very intent MainActivity started, so it gets the same extras. On setup it
        // starts the LoginManager request for a result, and the returned user_id is what gets
        // registered in place of an email.
        FacebookLoginActivity fb = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode);
        shadowOf(fb).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "t3-fb-1001").putExtra("token", "tok"));
        assertLoggedIn(fb, "t3-fb-1001");
    }

    @Test
    public void forgotPasswordFromLoginMailsThePin() {
        // Empty password, so the first login goes through without a PIN.
        MainActivity main = confirmEmail("t3.forgot@example.com", "");
        View login = screen(main);
        // Waits until the login has relaunched MainActivity, so forgot password runs against a
        // registered user.
        AppTests.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Only mail sent after this count is looked at, and get(before) is the first new message.
        int before = AppTests.SERVER.mails().size();

        login.findViewById(R.id.forgotpassword).performClick();
        AppTests.waitFor(() -> AppTests.SERVER.mails().size() > before);
        assertTrue(AppTests.SERVER.mails().get(before).startsWith("To: t3.forgot@example.com\nSubject: Your backup PIN"));
        assertEquals("Password sent successfully, check your inbox ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badEmailsAndCancelledSignInAreRefused() {
        MainActivity main = openLogin();
        View login = screen(main);
        ((EditText) login.findViewById(R.id.email_edittext)).setText("not-an-email");
        // A malformed address is refused by both buttons, each with its own toast.
        login.findViewById(R.id.ok_textview).performClick();
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.forgotpassword).performClick();
        assertEquals("Enter valid email id", ShadowToast.getTextOfLatestToast());

        // A well-formed but unknown address: the server sends no mail.
        int before = AppTests.SERVER.mails().size();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("t3.nobody@example.com");
        login.findViewById(R.id.forgotpassword).performClick();
        // No mail is expected, so the wait is for the progress dialog to close. Then the mail
        // count must not have moved.
        AppTests.waitFor(() -> !progressShowing());
        assertEquals(before, AppTests.SERVER.mails().size());

        login.findViewById(R.id.google_plus).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled Google result, with no data, shows no_internet and leaves the login flag
        // unset.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("data").getBoolean("isflagLogin", false));
    }

    @Test
    public void loginByEmailSendsTheTypedPassword() throws IOException {
        // StringBuffer because the server's handler appends from its own thread while the test
        // thread reads.
        StringBuffer received = new StringBuffer();
        // The backend answers with success false and a message. That message must appear as the
        // toast, and the captured request body must hold the typed password.
        Constants.REGISTER_USER_URL = backend("{\"success\":\"false\",\"message\":\"Wrong password\"}", received);
        confirmEmail("t3.typed@example.com", "s3cret");
        AppTests.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(received.toString(), received.toString().contains("password=s3cret"));
    }

    @Test
    public void loginKeepsWhetherAPinIsSetButNotThePin() {
        String email = "t3.pin@example.com";
        // Registers the user and sets PIN 2468 on the shared server before logging in with an
        // empty password.
        BackupHistoryTest.register(email);
        BackupHistoryTest.form("savePassword", "registered_email=" + email + "&password=2468");
        confirmEmail(email, "");
        AppTests.waitFor(() -> prefs("data").getBoolean("isflagLogin", false));
        // Login must store something non-empty under LOGIN "password" that does not hold the PIN
        // digits, a marker that a PIN exists.
        String stored = prefs("LOGIN").getString("password", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored, stored.contains("2468"));
    }

    @Test
    public void googleLoginKeepsTheReplysLastBackupDate() throws Exception {
        String email = "t3.dated@example.com";
        String userId = BackupHistoryTest.register(email);
        BackupHistoryTest.upload(userId, email, "dated.vcf", "BEGIN:VCARD\r\nEND:VCARD\r\n");
        // created_date is read as Los Angeles wall time and then formatted as "dd MMM yyyy
        // HH:mm:ss" in the JVM default zone. The stored last_backup_date must equal that string
        // exactly.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        server.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        String created = BackupHistoryTest.backups(userId).getJSONObject(0).getString("created_date");
        signInWithGoogle(email);
        AppTests.waitFor(() -> prefs("data").getBoolean("isflagLogin", false));
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(server.parse(created)),
                prefs("userData").getString("last_backup_date", ""));
    }

    // ---- replies the backend stand-in never gives: one without backup_count, and an error page ----

    private static final String NO_COUNT = "{\"success\":\"true\",\"user_details\":[{\"user_id\":\"901\",\"registered_email\":\"t3.nocount@example.com\"}]}";
    /**
     * HTML rather than JSON, to check that an unparseable reply turns into the generic error
     * toast.
     */
    private static final String ERROR_PAGE = "<html><body>Service unavailable</body></html>";

    @Test
    public void loginByEmailWithoutABackupCountStillLogsIn() throws IOException {
        // A success reply with no backup_count must still finish the whole login.
        Constants.REGISTER_USER_URL = backend(NO_COUNT, new StringBuffer());
        assertLoggedIn(confirmEmail("t3.nocount@example.com", ""), "t3.nocount@example.com");
    }

    @Test
    public void googleLoginWithoutABackupCountStillLogsIn() throws IOException {
        Constants.REGISTER_USER_URL = backend(NO_COUNT, new StringBuffer());
        assertLoggedIn(signInWithGoogle("t3.nocount@example.com"), "t3.nocount@example.com");
    }

    @Test
    public void loginByEmailAnsweredByAnErrorPageSaysSo() throws IOException {
        Constants.REGISTER_USER_URL = backend(ERROR_PAGE, new StringBuffer());
        confirmEmail("t3.page@example.com", "");
        AppTests.waitFor(() -> "Some error occurred, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyAnsweredByAnErrorPageAfterLoginSaysSo() throws IOException {
        // Only the history URL is swapped: registering uses the shared server, and the history
        // request after login gets the error page.
        Constants.PREVIOUS_BACKUP_URL = backend(ERROR_PAGE, new StringBuffer());
        confirmEmail("t3.pagehistory@example.com", "");
        AppTests.waitFor(() -> "Some error occurred, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void googleLoginAnsweredByAnErrorPageSaysSo() throws IOException {
        Constants.REGISTER_USER_URL = backend(ERROR_PAGE, new StringBuffer());
        signInWithGoogle("t3.page@example.com");
        AppTests.waitFor(() -> "Some error occurred, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A backend on loopback answering every request with the reply; the request bodies go to received. */
    private String backend(String reply, StringBuffer received) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default. Binding
        // to loopback keeps the server local to the machine.
        backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.createContext("/", exchange -> {
            // Every request body is appended, and every reply is a 200 with the fixed body and its
            // exact length before the exchange is closed.
            received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        // Built from the address and port actually bound. Context "/" catches any path the app
        // adds after this base.
        return "http://" + backend.getAddress().getHostString() + ":" + backend.getAddress().getPort() + "/";
    }

    /** Opens Login, types the email and password, taps Login and confirms the email. */
    private MainActivity confirmEmail(String email, String password) {
        MainActivity main = openLogin();
        View login = screen(main);
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.psswd_edittext)).setText(password);
        login.findViewById(R.id.ok_textview).performClick();
        // Presses the confirm dialog's positive button, which a typed-email login needs before it
        // goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    /** Opens Login, taps Google and answers the sign-in with the email. */
    private MainActivity signInWithGoogle(String email) {
        MainActivity main = openLogin();
        screen(main).findViewById(R.id.google_plus).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_OK with an "email" extra stands for a finished sign-in.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", email));
        return main;
    }

    /**
     * Takes the latest dialog to be the progress dialog; with no dialog it returns false.
     */
    private static boolean progressShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private MainActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drawerHas(main, "Login"));
        ExpandableListView drawer = main.findViewById(R.id.drawer_list);
        // Login is taken to be the last drawer group, and drawerHas has first checked that it is
        // there. The index serves as both position and id.
        int login = drawer.getExpandableListAdapter().getGroupCount() - 1;
        drawer.performItemClick(null, login, login);
        // Runs the posted fragment switch so screen() returns the Login view.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Matches the label against each group object with equals, so only a group whose object is
     * that exact String counts.
     */
    private static boolean drawerHas(MainActivity main, String label) {
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.drawer_list)).getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            if (label.equals(menu.getGroup(i))) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What a login leaves: the user stored, the 5-day reminder set, MainActivity reopened without Login. */
    private void assertLoggedIn(Activity from, String email) {
        // Waits for the login flag, then checks the stored email and that user_id is non-empty.
        AppTests.waitFor(() -> prefs("data").getBoolean("isflagLogin", false));
        assertEquals(email, prefs("userData").getString("registered_email", ""));
        assertFalse(prefs("userData").getString("user_id", "").isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The next alarm must fall within one minute of now plus five days. The slack covers the
        // time between setting the alarm and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 5 * DAY) < 60000);

        Intent reopened = shadowOf(from).getNextStartedActivity();
        while (reopened.getComponent() == null) { // the sign-in request comes first
            reopened = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // Builds MainActivity from the relaunch intent itself, so its drawer reflects the
        // logged-in state and must no longer show Login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        assertFalse(drawerHas(main, "Login"));
    }
}
