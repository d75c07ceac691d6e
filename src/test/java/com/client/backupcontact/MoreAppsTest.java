/*
 * Drives the more-apps screens under Robolectric and checks the app lists, the store links they
 * open and the info-page actions. Each test builds a real activity, taps views through small
 * helpers and reads what was started from the activity's shadow. Clicks post their work to the
 * main looper, so each list tap is followed by idle() before the resulting fragment or intent is
 * inspected. Install buttons live on per-app card fragments, so they are found by searching a
 * given fragment manager.
 */
package com.client.backupcontact;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Activity.MoreAppsActivity;
import com.client.backupcontact.FragmentClass.FAQFragment;
import com.client.backupcontact.FragmentClass.MainMoreAppFragment;
import com.client.backupcontact.FragmentClass.MoreAppFragment;
import com.client.backupcontact.FragmentClass.PrivacyPolicyFragment;
import com.client.backupcontact.HelperClass.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * Each expected link is this prefix followed by the app's package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    static {
        // Touches the shared test server when the class loads, before any activity is built; the
        // returned URL is discarded, so the call is kept only for its side effect.
        AppTests.SERVER.baseUrl();
    }

    /**
     * Robolectric queues main-thread work instead of running it at once; this runs everything
     * pending, including fragment transactions posted by a click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so a name can be read even for rows
     * never laid out on screen.
     */
    private static String rowName(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_name)).getText().toString();
    }

    /**
     * Searches only the direct fragments of the given manager, so the caller must pass the manager
     * that owns the cards: the activity's own on the more-apps screen, the strip's child manager
     * on the history page. Fails the test with the app name when no card matches.
     */
    private static View installButton(FragmentManager fragments, String appName) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MoreAppFragment && appName.equals(((TextView) f.getView().findViewById(R.id.name)).getText().toString())) {
                return f.getView().findViewById(R.id.install);
            }
        }
        throw new AssertionError("no card for " + appName);
    }

    /**
     * Counts only cards held directly by this manager, which lets the re-show test tell the
     * activity's manager from the strip's.
     */
    private static int cards(FragmentManager fragments) {
        int cards = 0;
        for (Fragment f : fragments.getFragments()) {
            cards += f instanceof MoreAppFragment ? 1 : 0;
        }
        return cards;
    }

    private static void tapGroup(ExpandableListView list, int group) {
        // Converts the group index to a flat position, so the click hits the group header even
        // when earlier groups are expanded and push it down.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        idle();
    }

    @Test
    public void moreAppsGridAndPagerShowThirteenAppsAndOpenTheirStoreLinks() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.more_app_gridview);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(13, grid.getAdapter().getCount());
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals("Smart Contact Manager", rowName(grid, 0));

        // Passing the row view and position 4 fires the grid's item listener as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.client.brightmoor.bollywoodsongquiz", store.getDataString());

        installButton(activity.getSupportFragmentManager(), "Pedometer").performClick();
        assertEquals(STORE + "com.client.pedometer", shadowOf(activity).getNextStartedActivity().getDataString());

        View left = activity.findViewById(R.id.lin_swipe_left);
        View right = activity.findViewById(R.id.lin_swipe_right);
        // The swipe hints follow the page: on the last page, 12, only the right hint shows, in the
        // middle both show, and on the first page the right one is hidden.
        pager.setCurrentItem(12);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        pager.setCurrentItem(6);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void infoPageFeedbackRateTellAFriendPolicyAndFaq() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        // Drawer group 6 opens the info page, whose two expandable lists hold the actions and the
        // policy and FAQ entries.
        tapGroup(drawer, 6);
        ExpandableListView actions = activity.findViewById(R.id.exp_listview);

        tapGroup(actions, 0);
        // Feedback goes through a chooser; the mail intent it wraps is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Give Your Feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        tapGroup(actions, 1);
        assertEquals(Constants.smartLink, shadowOf(activity).getNextStartedActivity().getDataString());
        tapGroup(actions, 2);
        Intent tell = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tell.getAction());
        assertEquals("Hey check out my app at: " + Constants.smartLink1, tell.getStringExtra(Intent.EXTRA_TEXT));

        tapGroup(activity.findViewById(R.id.exp_listview1), 0);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof PrivacyPolicyFragment);
        WebView web = page.getView().findViewById(R.id.wv_dialog);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

        // The policy page has replaced the info page in the content frame, so the drawer entry is
        // tapped again before the FAQ entry can be reached.
        tapGroup(drawer, 6);
        tapGroup(activity.findViewById(R.id.exp_listview1), 1);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof FAQFragment);
        web = page.getView().findViewById(R.id.wv_dialog);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/faq"));
    }

    @Test
    public void backupHistoryShowsTheFiveAppStripWithStoreLinks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapGroup(activity.findViewById(R.id.drawer_list), 1);
        // The history page holds the five-app strip as a child fragment in its framecontainer, so
        // it is found through the page's child manager, and its cards one level deeper.
        Fragment strip = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.framecontainer);
        assertTrue(strip instanceof MainMoreAppFragment);
        GridView grid = strip.getView().findViewById(R.id.more_app_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Smart Contact Manager", rowName(grid, 0));

        installButton(strip.getChildFragmentManager(), "Smash Balls Hit").performClick();
        assertEquals(STORE + "com.vendorco.hitme", shadowOf(activity).getNextStartedActivity().getDataString());

        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        assertEquals(STORE + "com.client.vendorco.bollywoodsongquiz", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void appStripShownAgainKeepsItsFiveCardsInItsOwnManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        // Leaving the history page and coming back rebuilds the strip; its cards must stay five,
        // in the strip's manager, with none in the activity's.
        tapGroup(drawer, 1);
        tapGroup(drawer, 0);
        tapGroup(drawer, 1);
        Fragment strip = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.framecontainer);
        assertEquals(5, cards(strip.getChildFragmentManager()));
        assertEquals(0, cards(activity.getSupportFragmentManager()));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.framecontainer));
    }

    @Test
    public void installWithNoAppForTheLinkSaysSo() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // With activity checking on, starting an intent no activity handles fails as on a device,
        // so the install tap takes its no-app path and shows a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        installButton(activity.getSupportFragmentManager(), "Pedometer").performClick();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }
}
