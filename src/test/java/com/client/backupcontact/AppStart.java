package com.client.backupcontact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.client.backupcontact.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contacts.ContactsStore;

/**
 * The README's start command: opens MainActivity as the launcher does, with the backend
 * stand-in running and a few contacts on the phone, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("Backend stand-in at " + AppTests.SERVER.baseUrl());
        ContactsStore contacts = AppTests.contacts();
        contacts.addContact("Ann", "Lee", "+15550101", "ann@example.com", null);
        contacts.addContact("Bob", "Stone", "+15550102", null, "neighbour");
        contacts.addContact("Cara", null, "+15550103", "cara@example.com", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Home screen:");
        print(activity.findViewById(R.id.content_frame));
        System.out.println("Drawer:");
        ExpandableListView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("  " + drawer.getExpandableListAdapter().getGroup(i));
            for (int j = 0; j < drawer.getExpandableListAdapter().getChildrenCount(i); j++) {
                System.out.println("    " + drawer.getExpandableListAdapter().getChild(i, j));
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
