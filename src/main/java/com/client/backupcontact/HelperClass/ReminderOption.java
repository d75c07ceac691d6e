/*
 * Stores a single reminder interval choice as radio-style toggles in a private SharedPreferences
 * file named "reminder". Each of the four labels ("5 days", "10 days", "15 days", "30 days") is
 * both the preference key and the switch case, holding the string "checked" or "unchecked".
 * get_checked_value reads one label's state; set_checked_value flips it, clearing the other three
 * when turning one on, so at most one label is checked and all four may be off. Both methods share
 * the single editor created in the constructor.
 */
package com.client.backupcontact.HelperClass;

import android.content.Context;
import android.content.SharedPreferences;

public class ReminderOption  {

    Context context;
    SharedPreferences reminderPrefs;
    SharedPreferences.Editor toggleEdit;
     boolean is_address, is_url, is_email;


    public ReminderOption(Context context){
        this.context = context;
        reminderPrefs = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
        // One editor is created here and reused by every set_checked_value call; each call applies
        // its own puts.
        toggleEdit = reminderPrefs.edit();
    }

    /**
     * Returns true only when the stored value equals "checked", compared case-insensitively; a
     * missing key reads as "" and gives false, and any label outside the four cases also gives
     * false.
     */
    public boolean get_checked_value(String status) {
        boolean is_checked = false;

        switch (status) {
            case "5 days":
                if (reminderPrefs.getString("5 days", "").equalsIgnoreCase("checked")) {
                    is_checked = true;
                } else { is_checked = false; }
                break;
            case "10 days":
                if (reminderPrefs.getString("10 days", "").equalsIgnoreCase("checked")) {
                    is_checked = true;
                } else { is_checked = false; }
                break;
            case "15 days":
                if (reminderPrefs.getString("15 days", "").equalsIgnoreCase("checked")) {
                    is_checked = true;
                } else { is_checked = false; }
                break;
            case "30 days":
                if (reminderPrefs.getString("30 days", "").equalsIgnoreCase("checked")) {
                    is_checked = true;
                } else { is_checked = false; }
                break;
        }
        return is_checked;
    }





    /**
     * Example: with "10 days" checked, calling with "30 days" stores 30 as checked and 5, 10 and
     * 15 as unchecked; calling again with "30 days" unchecks it and leaves no interval selected. A
     * label outside the four cases changes nothing.
     */
    public void set_checked_value(String status) {

        switch (status) {
            case "5 days":
                if (reminderPrefs.getString("5 days", "").equalsIgnoreCase("checked")) {
                    toggleEdit.putString("5 days", "unchecked");
                } else {
                    toggleEdit.putString("5 days", "checked");
                    toggleEdit.putString("10 days", "unchecked");
                    toggleEdit.putString("15 days", "unchecked");
                    toggleEdit.putString("30 days", "unchecked");
                }
                // apply() persists the batch asynchronously, but the in-memory preferences change
                // immediately, so a get_checked_value call right after sees the new state.
                toggleEdit.apply();
                break;
            case "10 days":
                if (reminderPrefs.getString("10 days", "").equalsIgnoreCase("checked")) {
                    toggleEdit.putString("10 days", "unchecked");
                } else {
                    toggleEdit.putString("10 days", "checked");
                    toggleEdit.putString("5 days", "unchecked");
                    toggleEdit.putString("15 days", "unchecked");
                    toggleEdit.putString("30 days", "unchecked");
                }
                toggleEdit.apply();
                break;
            case "15 days":
                if (reminderPrefs.getString("15 days", "").equalsIgnoreCase("checked")) {
                    toggleEdit.putString("15 days", "unchecked");
                } else {
                    toggleEdit.putString("15 days", "checked");
                    toggleEdit.putString("10 days", "unchecked");
                    toggleEdit.putString("5 days", "unchecked");
                    toggleEdit.putString("30 days", "unchecked");
                }
                toggleEdit.apply();
                break;
            case "30 days":
                if (reminderPrefs.getString("30 days", "").equalsIgnoreCase("checked")) {
                    toggleEdit.putString("30 days", "unchecked");
                } else {
                    toggleEdit.putString("30 days", "checked");
                    toggleEdit.putString("15 days", "unchecked");
                    toggleEdit.putString("10 days", "unchecked");
                    toggleEdit.putString("5 days", "unchecked");
                }
                toggleEdit.apply();
                break;
        }
    }
}
