package com.client.backupcontact.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.client.backupcontact.HelperClass.ShowToast;
import com.client.backupcontact.HelperClass.callApi;
import com.client.backupcontact.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in with Facebook and registers the account with its Facebook id and token.
 */
public class FacebookLoginActivity extends AppCompatActivity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callApi api = new callApi(FacebookLoginActivity.this, null, FacebookLoginActivity.this, null);
                api.callfacebooklogin(FacebookLoginActivity.this, loginResult.getAccessToken().getUserId(),
                        loginResult.getAccessToken().getToken(), "", "", "", "");
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                new ShowToast().displayToast(FacebookLoginActivity.this, getResources().getString(R.string.no_internet));
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
