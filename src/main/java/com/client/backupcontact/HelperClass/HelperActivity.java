package com.client.backupcontact.HelperClass;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activities that call the backend through HttpHelper1, which hands each answer to
 * setBackApiResponse1.
 */
public class HelperActivity extends AppCompatActivity {

    /**
     * response is the body of the answer to url, or "" when the request failed.
     */
    public void setBackApiResponse1(String url, String response) {
    }
}
