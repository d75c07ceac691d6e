/*
 * Backs the login screen: a TextWatcher copies the typed email into a User, and each click handler
 * checks that User and reports the outcome through LoginResultCallbacks. The email and
 * forgot-password checks use the User's validity, while the Facebook and Google buttons check only
 * connectivity. The watcher must be attached to the email field before the click handlers can see
 * typed text.
 */
package com.client.backupcontact.ViewModel;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.client.backupcontact.DataModel.User;
import com.client.backupcontact.Interface.LoginResultCallbacks;

public class LoginViewModel extends ViewModel {
    private User user;
    private LoginResultCallbacks loginResultCallbacks;
    private Context context;

    public LoginViewModel(LoginResultCallbacks loginResultCallbacks, Context context) {
        this.loginResultCallbacks = loginResultCallbacks;
        this.context = context;
        // Starts empty; only the email watcher fills it.
        user = new User();
    }

    /**
     * Returns a new watcher on every call, and all of them write into the same User. Only
     * afterTextChanged acts, storing the whole field text each time.
     */
    public TextWatcher getEmailTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                user.setEmail(editable.toString());
            }
        };
    }

    /**
     * Success passes the stored email and a fixed message; the outcome depends entirely on
     * User.isValidData.
     */
    public void onLoginClicked() {
        if (user.isValidData()) {
            loginResultCallbacks.onSuccess(user.getEmail(), "Login Successful");
        } else {
            loginResultCallbacks.onError("Login failed");
        }
    }

    /**
     * Connectivity alone decides the redirect; no email is needed.
     */
    public void onFacebookClicked() {
        if (user.isConnected(context)) {
            loginResultCallbacks.onRedirectFacebook();
        } else {
            loginResultCallbacks.onFbToast();
        }
    }

    public void onGoogleClicked() {
        if (user.isConnected(context)) {
            loginResultCallbacks.onRedirectGoogle();
        } else {
            loginResultCallbacks.onGoogleToast();
        }
    }

    /**
     * Uses the same validity check as login, but passes only the email on success.
     */
    public void onForgotPasswordClicked() {
        if (user.isValidData()) {
            loginResultCallbacks.onForgotSuccess(user.getEmail());
        } else {
            loginResultCallbacks.onForgotError("Enter valid email id");
        }
    }
}
