/*
 * Robolectric tests that build MainActivity and check its navigation drawer. They cover the
 * drawer's group labels, a Login entry that a stored preference removes, the fragment or intent
 * each entry opens, and the contact list's name search. The helpers read the adapter's group
 * labels, find the fragment in the content frame, and tap rows by packed position. Each tap idles
 * the main looper so fragment transactions and activity starts finish before the asserts. The
 * tests share static state through Constants.isCheckLogin and AppTests, so the login test puts the
 * flag back to false when it ends.
 */
package com.client.backupcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.Activity.MoreAppsActivity;
import com.client.backupcontact.FragmentClass.AddContactFragment;
import com.client.backupcontact.FragmentClass.BackupHistoryFragment;
import com.client.backupcontact.FragmentClass.ContactFragment;
import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.FragmentClass.LoginFragment;
import com.client.backupcontact.FragmentClass.PrivacyFragment;
import com.client.backupcontact.FragmentClass.RecoveryFragment;
import com.client.backupcontact.FragmentClass.SettingFragment;
import com.client.backupcontact.HelperClass.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {

    static {
        // Runs once when the class loads, before any test, and its return value is dropped, so
        // only the call's side effects matter.
        AppTests.SERVER.baseUrl();
    }

    /**
     * Keeps the adapter's group order; the tests compare the result with lists of Strings, so each
     * group object must equal its label.
     */
    private static List<Object> groups(ExpandableListView drawer) {
        ExpandableListAdapter a = drawer.getExpandableListAdapter();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) {
            out.add(a.getGroup(i));
        }
        return out;
    }

    private static Fragment content(MainActivity activity) {
        // Gives null until some fragment occupies content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks a drawer group, or a child of it when child >= 0, as a tap on the list would. */
    private static void tap(ExpandableListView drawer, int group, int child) {
        // A negative child packs the group alone, and tap(drawer, 2, 1) packs group 2 with child
        // 1. getFlatListPosition turns this into a visible row index, so a child can only be
        // tapped once its group is expanded.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // Passes a null view and id 0, so the drawer's click handling must rely only on the
        // position.
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
        // Without this idle, queued fragment commits and started intents would not yet be visible
        // to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnHomeWithDrawerWhoseLoginEntryFollowsTheLoginFlag() {
        // Cleared first so that the drawer built next keeps its Login group at index 8.
        Constants.isCheckLogin = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(activity) instanceof HomeScreenFragment);
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        assertEquals(Arrays.asList("Home", "Backup History", "Contact", "More App", "Rate Us", "Setting",
                "Info", "Lets Do Business", "Login"), groups(drawer));
        // Group 2 is "Contact", and its child at index 1 is "Edit Contact".
        assertEquals(4, drawer.getExpandableListAdapter().getChildrenCount(2));
        assertEquals("Edit Contact", drawer.getExpandableListAdapter().getChild(2, 1));
        // A null convertView makes the adapter build a fresh row for the Login group.
        TextView loginRow = drawer.getExpandableListAdapter().getGroupView(8, false, null, drawer)
                .findViewById(R.id.base_drawer_text_view);
        assertEquals("Login", loginRow.getText().toString());

        // commit() writes synchronously, so the second activity reads isflagLogin as true.
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isflagLogin", true).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Besides dropping Login, the stored flag sets the static Constants.isCheckLogin, which is
        // reset below so later tests start logged out.
        assertFalse(groups(again.findViewById(R.id.drawer_list)).contains("Login"));
        assertTrue(Constants.isCheckLogin);
        Constants.isCheckLogin = false;
    }

    @Test
    public void eachDrawerEntryOpensItsScreenOrIntent() {
        // Called only for its effect on the contact store; the returned store is not needed here.
        AppTests.contacts();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);

        tap(drawer, 1, -1);
        assertTrue(content(activity) instanceof BackupHistoryFragment);
        tap(drawer, 0, -1);
        assertTrue(content(activity) instanceof HomeScreenFragment);
        // Tapping the group expands it, and its children get flat positions only after that.
        tap(drawer, 2, -1);
        assertTrue(drawer.isGroupExpanded(2));
        tap(drawer, 2, 0);
        assertTrue(content(activity) instanceof AddContactFragment);
        tap(drawer, 2, 1);
        assertTrue(content(activity) instanceof ContactFragment);
        // Edit and delete both open ContactFragment and differ only in the "from" argument.
        assertEquals("from_edit", content(activity).getArguments().getString("from"));
        tap(drawer, 2, 2);
        assertEquals("from_delete", content(activity).getArguments().getString("from"));
        tap(drawer, 2, 3);
        assertTrue(content(activity) instanceof RecoveryFragment);
        tap(drawer, 5, -1);
        assertTrue(content(activity) instanceof SettingFragment);
        tap(drawer, 6, -1);
        assertTrue(content(activity) instanceof PrivacyFragment);
        tap(drawer, 8, -1);
        assertTrue(content(activity) instanceof LoginFragment);

        // Groups 3, 4 and 7 start activities instead of swapping fragments. Each
        // getNextStartedActivity call takes the intent from the tap just before it.
        tap(drawer, 3, -1);
        assertEquals(MoreAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(drawer, 4, -1);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Constants.smartLink, rate.getDataString());
        tap(drawer, 7, -1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mailto intent is wrapped in a chooser and sits under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(Constants.smartLink1));
    }

    @Test
    public void searchViewFiltersTheContactListByName() {
        ContactsStore store = AppTests.contacts();
        // With query "aNn", a case-insensitive substring match keeps "Ann Lee" and "Hanna Berg"
        // and drops "Bob Stone".
        store.addContact("Ann", "Lee", "+15550101", null, null);
        store.addContact("Bob", "Stone", "+15550102", null, null);
        store.addContact("Hanna", "Berg", "+15550103", null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.drawer_list), 2, -1);
        tap(activity.findViewById(R.id.drawer_list), 2, 1);
        ListView list = content(activity).getView().findViewById(R.id.lst_all_contacts);
        // Loading finishes asynchronously, so this polls. A count of exactly 3 holds only if the
        // store from AppTests.contacts() started empty.
        AppTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        SearchView search = activity.findViewById(R.id.search_view);
        search.setQuery("aNn", false);
        // Waits for any change from 3 and lets the exact assert below check the result of 2 rows.
        AppTests.waitFor(() -> list.getAdapter().getCount() != 3);
        assertEquals(Arrays.asList("Ann Lee", "Hanna Berg"), names(list));

        // An empty query must bring back all three rows.
        search.setQuery("", false);
        AppTests.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Hanna Berg"), names(list));
    }

    /** The names the list's rows show. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a new row for each position, so the names do not depend
            // on recycled views.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_contact_name);
            out.add(name.getText().toString());
        }
        return out;
    }
}
