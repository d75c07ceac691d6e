/*
 * Builds MainActivity under Robolectric and checks the intents that the home screen's rate, share,
 * WhatsApp and contacts buttons start, then what the share dialog shown by HomeScreenFragment
 * does. Robolectric records started intents in a queue in start order, and getNextStartedActivity
 * removes the head, so each click is followed by reading exactly its own intent. The Facebook
 * share is checked both when a result arrives, which must close the dialog, and with no active
 * network, which must only show a toast. The last test makes unresolvable intents fail so the
 * fallback to the store page can be seen.
 */
package com.client.backupcontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.FragmentClass.ContactFragment;
import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.HelperClass.Constants;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeShareTest {

    /**
     * Store page the WhatsApp buttons fall back to. The last test registers a browser that
     * resolves exactly this URL.
     */
    private static final String WHATSAPP_STORE = "https://play.google.com/store/apps/details?id=com.whatsapp";
    private MainActivity activity;

    @Before
    public void setUp() {
        // Touches the AppTests server and contacts helpers before the activity exists, so whatever
        // they set up is in place when MainActivity starts.
        AppTests.SERVER.baseUrl();
        AppTests.contacts();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fragment now in content_frame. The tests use it to tell which screen is showing.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void homeButtonsRateShareWhatsappAndContactsTile() {
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.rate).performClick();
        Intent rate = screen.getNextStartedActivity();
        // Rate opens this app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.client.backupcontact", rate.getDataString());

        activity.findViewById(R.id.share).performClick();
        Intent mail = screen.getNextStartedActivity();
        // Share sends a mailto intent whose body holds Constants.smartLink.
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.smartLink));

        activity.findViewById(R.id.whatsapp).performClick();
        Intent whatsapp = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        activity.findViewById(R.id.contact_tile).performClick();
        // The fragment switch is posted to the main looper. Idling it first lets content() see
        // ContactFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof ContactFragment);
        // The contacts tile passes an empty "from" argument.
        assertEquals("", content().getArguments().getString("from"));
    }

    @Test
    public void contactsTileAfterStateSavedStillOpensContacts() {
        // Committing a fragment transaction after state is saved normally throws
        // IllegalStateException. This checks that the tile still switches to ContactFragment once
        // the state has been saved.
        activity = Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(new Bundle()).get();
        activity.findViewById(R.id.contact_tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof ContactFragment);
    }

    @Test
    public void shareDialogAfterBackupSharesByTextWhatsappAndFacebook() {
        ((HomeScreenFragment) content()).showShareDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowActivity screen = shadowOf(activity);

        // The lin_fblayout view starts a plain ACTION_SEND that carries Constants.smartLink1.
        dialog.findViewById(R.id.lin_fblayout).performClick();
        Intent text = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.smartLink1));

        dialog.findViewById(R.id.btn_share_whatsapp).performClick();
        assertEquals("com.whatsapp", screen.getNextStartedActivity().getPackage());

        // Clears leftover intents so that the only queued entry is the for-result one the Facebook
        // icon starts.
        screen.clearNextStartedActivities();
        dialog.findViewById(R.id.fbiconimg).performClick();
        assertEquals("Share your Application with Facebook friends Here", ShadowToast.getTextOfLatestToast());
        // The Facebook share is started for a result with ShareDialog.REQUEST_CODE. The dialog
        // stays open until RESULT_OK comes back, and then it closes.
        ShadowActivity.IntentForResult facebook = screen.getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, facebook.requestCode);
        assertTrue(facebook.intent.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.smartLink));
        assertTrue(dialog.isShowing());
        screen.receiveResult(facebook.intent, Activity.RESULT_OK, new Intent());
        assertFalse(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for offline. The click must then show the no_internet toast
        // and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.clearNextStartedActivities();
        dialog.findViewById(R.id.fbiconimg).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void withoutWhatsappBothWhatsappSharesOpenItsStorePage() {
        // With checkActivities on, starting an intent that nothing resolves throws. The WhatsApp
        // send has no handler here, so only the store URL, resolved to the fake browser, can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WHATSAPP_STORE)), browser);

        activity.findViewById(R.id.whatsapp).performClick();
        // The home button and the dialog button fall back to the same store page.
        assertEquals(WHATSAPP_STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        ((HomeScreenFragment) content()).showShareDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_whatsapp).performClick();
        assertEquals(WHATSAPP_STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
