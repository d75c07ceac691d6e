/*
 * Builds fixed label lists for four menus, two of which also get a sub-list keyed by a parent
 * label. Each prepare method creates fresh lists in the fields, and the matching getter returns
 * those same objects. A prepare method must therefore run before its getter, which otherwise
 * returns null. Only the second menu depends on outside state: a login flag read from shared
 * preferences.
 */
package com.client.backupcontact.MenuData;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrepareListDataDrawer {
    ArrayList<String> menu;
    HashMap<String, List<String>> sub_menu;

    ArrayList<String> menu1;
    HashMap<String, List<String>> submenu1;

    ArrayList<String> menu3;

    ArrayList<String> menu4;

    SharedPreferences prefs;

    public void prepare_data() {
        menu = new ArrayList<>();
        sub_menu = new HashMap<>();

        menu.add("Change Password");
        menu.add("Forgot Password");
        menu.add("Reminder");
        menu.add("FeedBack");
        menu.add("Reset");

        List<String> reminder = new ArrayList<>();
        reminder.add("5 days");
        reminder.add("10 days");
        reminder.add("15 days");
        reminder.add("30 days");


        // Keyed by the label at index 2, "Reminder", so reordering the earlier adds changes which
        // entry gets the sub-list.
        sub_menu.put(menu.get(2), reminder);

    }

    public HashMap get_submenu() {
        return sub_menu;
    }

    public ArrayList get_menu() {
        return menu;
    }

    public void prepare_data2(Activity activity) {
        menu1 = new ArrayList<>();
        submenu1 = new HashMap<>();

        menu1.add("Home");
        menu1.add("Backup History");
        menu1.add("Contact");
        menu1.add("More App");
        menu1.add("Rate Us");
        menu1.add("Setting");
        menu1.add("Info");
        menu1.add("Lets Do Business");
        prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // "Login" is appended last, and only when the flag is false or absent, so it never shifts
        // the index-2 key used below.
        if (!prefs.getBoolean("isflagLogin", false))
            menu1.add("Login");

        List<String> contact = new ArrayList<>();
        contact.add("Add Contact");
        contact.add("Edit Contact");
        contact.add("Delete Contact");
        contact.add("Recovery");

        // Index 2 here is "Contact", so the contact actions become its sub-list.
        submenu1.put(menu1.get(2), contact);

    }

    public HashMap get_submenu1() {
        return submenu1;
    }

    public ArrayList get_menu1() {
        return menu1;
    }

    public void prepare_data3() {
        menu3 = new ArrayList<>();
        menu3.add("Feedback");
        menu3.add("Rate Us");
        menu3.add("Tell a Friend");
    }

    public ArrayList get_menu3() {
        return menu3;
    }

    public void prepare_data4() {
        menu4 = new ArrayList<>();
        menu4.add("Privacy Policy");
        menu4.add("Faq");

    }

    public ArrayList get_menu4() {
        return menu4;
    }
}
