/*
 * Writes a registered user's profile fields from a response map into the given SharedPreferences
 * and marks the user as logged in.
 */
package com.client.backupcontact.HelperClass;

import android.content.SharedPreferences;

import java.util.HashMap;

public class PefUtils {
    /**
     * The map must hold a non-null "password" entry, even an empty one, because isEmpty() is
     * called on it; other missing keys are stored as null.
     */
    public static void saveRegisteredData(SharedPreferences sharedpreferences, HashMap<String, String> post){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("islogin", true);
        editor.putString("user_id", post.get("user_id"));
        editor.putString("u_firstname", post.get("u_firstname"));
        editor.putString("u_lastname", post.get("u_lastname"));
        editor.putString("u_email", post.get("u_email"));
        editor.putString("registered_email", post.get("registered_email"));
        editor.putString("facebook_id", post.get("facebook_id"));
        // Only whether a PIN is set is kept, never the PIN itself.
        editor.putString("password", post.get("password").isEmpty() ? "" : "set");
        editor.putString("birthday", post.get("birthday"));
        // apply() commits to memory at once and writes to disk in the background, with no result
        // reported back.
        editor.apply();
    }
}
