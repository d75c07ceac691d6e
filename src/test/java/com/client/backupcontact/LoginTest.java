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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7 as started from the drawer's Login entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        assertNotNull(AppTests.SERVER);
        Constants.isCheckLogin = false;
    }

    @Test
    public void loginByEmailRegistersTheUserAndHidesLogin() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("t3.mail@example.com", "com.google"));
        MainActivity main = openLogin();
        View login = screen(main);
        EditText email = login.findViewById(R.id.email_edittext);
        assertEquals("t3.mail@example.com", email.getText().toString());

        login.findViewById(R.id.rememberMe).performClick();
        login.findViewById(R.id.ok_textview).performClick();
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

        FacebookLoginActivity fb = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode);
        shadowOf(fb).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "t3-fb-1001").putExtra("token", "tok"));
        assertLoggedIn(fb, "t3-fb-1001");
    }

    @Test
    public void forgotPasswordFromLoginMailsThePin() {
        MainActivity main = openLogin();
        View login = screen(main);
        ((EditText) login.findViewById(R.id.email_edittext)).setText("t3.forgot@example.com");
        login.findViewById(R.id.ok_textview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTests.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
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
        login.findViewById(R.id.ok_textview).performClick();
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.forgotpassword).performClick();
        assertEquals("Enter valid email id", ShadowToast.getTextOfLatestToast());

        // A well-formed but unknown address: the server sends no mail.
        int before = AppTests.SERVER.mails().size();
        ((EditText) login.findViewById(R.id.email_edittext)).setText("t3.nobody@example.com");
        login.findViewById(R.id.forgotpassword).performClick();
        AppTests.waitFor(() -> !progressShowing());
        assertEquals(before, AppTests.SERVER.mails().size());

        login.findViewById(R.id.google_plus).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("data").getBoolean("isflagLogin", false));
    }

    private static boolean progressShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private MainActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drawerHas(main, "Login"));
        ExpandableListView drawer = main.findViewById(R.id.drawer_list);
        int login = drawer.getExpandableListAdapter().getGroupCount() - 1;
        drawer.performItemClick(null, login, login);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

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

    /** What job 5 leaves: the user stored, the 5-day reminder set, MainActivity reopened without Login. */
    private void assertLoggedIn(Activity from, String email) {
        AppTests.waitFor(() -> prefs("data").getBoolean("isflagLogin", false));
        assertEquals(email, prefs("userData").getString("registered_email", ""));
        assertFalse(prefs("userData").getString("user_id", "").isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 5 * DAY) < 60000);

        Intent reopened = shadowOf(from).getNextStartedActivity();
        while (reopened.getComponent() == null) { // the sign-in request comes first
            reopened = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        assertFalse(drawerHas(main, "Login"));
    }
}
