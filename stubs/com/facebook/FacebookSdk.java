// Stand-in for the Facebook SDK's FacebookSdk: the stand-in needs no setting up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /**
     * Empty here, while the SDK does its setup in this call.
     */
    public static void sdkInitialize(Context context) {
    }
}
