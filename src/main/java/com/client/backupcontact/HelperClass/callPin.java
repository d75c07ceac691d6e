/*
 * Stores the given Context; no other behavior is defined here.
 */
package com.client.backupcontact.HelperClass;

import android.content.Context;

public class callPin {
    Context context;

    public callPin(Context context) {

        this.context = context;
    }

}
