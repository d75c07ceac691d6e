package com.client.backupcontact.Notification;

import android.content.Intent;
import android.os.Bundle;

import com.client.backupcontact.Activity.MainActivity;
import com.client.backupcontact.HelperClass.CommonActivity;

/**
 * Trampoline for the reminder notification: opens MainActivity, which shows the home screen, then
 * closes itself so it stays out of the back stack.
 */
public class NotificationAction extends CommonActivity {
    Intent commonIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonIntent = new Intent(NotificationAction.this, MainActivity.class);
        startActivity(commonIntent);
        finish();
    }
}
