/*
 * Base Activity whose onCreate runs the platform setup first and then creates one
 * CheckInternetConn instance, kept in a package-visible field for code in this package and
 * subclasses.
 */
package com.client.backupcontact.HelperClass;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class CommonActivity extends Activity {

    ConnectivityManager connectivityManager;
    NetworkInfo activeNetworkInfo;
    CheckInternetConn checkInternet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkInternet = new CheckInternetConn();
    }

}
