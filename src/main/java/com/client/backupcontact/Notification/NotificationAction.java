package com.client.backupcontact.Notification;

import android.content.Intent;
import android.os.Bundle;

import com.client.backupcontact.FragmentClass.HomeScreenFragment;
import com.client.backupcontact.HelperClass.CommonActivity;

/**
 * Trampoline for the reminder notification: opens HomeScreenFragment, then closes itself so it
 * stays out of the back stack.
 */
public class NotificationAction extends CommonActivity {
    Intent commonIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An explicit Intent to this class only starts if HomeScreenFragment is declared as an
        // activity.
        commonIntent = new Intent(NotificationAction.this, HomeScreenFragment.class);
        startActivity(commonIntent);
        finish();
    }
}
